/*
 * Performs one step of the resource update on subscription, chosen by kind. Kind 0 compares the
 * downloaded zip's MD5 with the bean's expected value. Any kind other than 0 and 1 unzips the
 * archive into the temporary directory, unless that version is already extracted. Kind 1 swaps the
 * extracted files into the live dictionary directory and keeps a backup. Each step emits one
 * Boolean and then completes, or fails with onError; ResourceStepMapper chains these steps.
 */
package app.ime.serve;

import app.util.Logger;
import app.storage.FileUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brirevan.utils.encode.ZipUtil;
import com.brirevan.xtcime.bean.DictVersionBean;
import com.brirevan.xtcime.bean.ResourceBean;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

public final class ResourceOnSubscribe implements Observable.OnSubscribe {

    public final int kind;
    public final ResourceServe resourceService;
    public final ResourceBean resourceBean;

    public ResourceOnSubscribe(int kind, ResourceBean bean, ResourceServe service) {
        this.kind = kind;
        this.resourceService = service;
        this.resourceBean = bean;
    }

    @Override
    public void call(Object o) {
        ResourceServe service;
        ResourceBean bean;

        switch (kind) {
            case 0:
                service = this.resourceService;
                bean = this.resourceBean;

                Subscriber<? super Boolean> subscriber = (Subscriber<? super Boolean>) o;

                if (bean != null && !TextUtils.isEmpty(bean.getFileName())) {
                    String fileMd5 = bean.getFileMD5();
                    // tmpDir is joined to the file name by plain concatenation, so it has to end
                    // with a separator.
                    File zipFile = new File(service.tmpDir + bean.getFileName());
                    String sum = null;
                    if (zipFile.exists()) {
                        sum = Logger.getFileMd5(zipFile.getAbsolutePath());
                    }
                    Logger.debug("ResourceServeImpl", "checkDownloadZipSum:" + sum + ", bean:" + bean);
                    // A missing zip leaves sum null, so false is emitted rather than an error; a
                    // null expected MD5 also yields false.
                    subscriber.onNext(sum != null && sum.equals(fileMd5));
                    subscriber.onCompleted();
                } else {
                    // A bean without a file name is reported as an error, not as a checksum
                    // mismatch.
                    subscriber.onError(new Exception("check sum but ResourceBean is null."));
                }
                return;

            case 1:
                service = this.resourceService;
                bean = this.resourceBean;

                subscriber = (Subscriber<? super Boolean>) o;

                // The current dictDir is moved to assetDictDir first, replacing the previous backup.
                // The version file and the zip deletion happen only if that move succeeded, and
                // tmpDir is moved into dictDir only after both succeed; otherwise the backup is
                // moved back into dictDir.
                FileUtil.deletePath(service.assetDictDir);
                // value records whether the old dictionary was backed up; only then can the
                // rollback below restore it.
                boolean value = ResourceServe.moveFile(service.dictDir, service.assetDictDir);
                // The version file is written into tmpDir so it moves into dictDir together with
                // the extracted files.
                boolean ret = value && ResourceServe.writeVersionFile(bean.getFileName(), service.tmpDir + "dict_version.json");
                if (ret) {
                    Logger.debug("ResourceServeImpl", "deleteDownloadZip");
                    // Files matched by DownloadZipFilter are removed before tmpDir is moved, so
                    // they do not end up in dictDir.
                    File[] files = new File(service.tmpDir).listFiles(new DownloadZipFilter(service));
                    if (files != null && files.length > 0) {
                        for (File zipFile : files) {
                            Logger.debug("ResourceServeImpl", "deleteDownloadZip delete:" + zipFile);
                            zipFile.delete();
                        }
                    }
                }

                // Example: the backup succeeds but moving tmpDir fails, so ret is false and value
                // is true. assetDictDir is then moved back to dictDir, and the preferences are
                // reset below.
                if (ret && ResourceServe.moveFile(service.tmpDir, service.dictDir)) {
                    ret = true;
                } else {
                    ret = false;
                    if (value) {
                        ResourceServe.moveFile(service.assetDictDir, service.dictDir);
                    }
                }

                Logger.debug("ResourceServeImpl", "moveDownloadFile2Cache ret:" + ret);
                if (!ret) {
                    service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putBoolean("resource_fetch_end", true).commit();
                    service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("resource_update_time", 0L).commit();
                }

                subscriber.onNext(ret);
                subscriber.onCompleted();
                break;

            default:
                service = this.resourceService;
                bean = this.resourceBean;

                subscriber = (Subscriber<? super Boolean>) o;
                Context context = service.appContext.getApplicationContext();
                SharedPreferences sp = context.getSharedPreferences("xtcime_sp", 0);
                // The version is stored as the formatted version and the timestamp joined by an
                // underscore; "1.2" with timestamp 1000 gives "1.2_1000". The same format is
                // compared here and written after a successful unzip.
                String lastVersion = sp.getString("resource_unzip_version", "");
                // When parseDictVersion returns null, the skip check fails and no unzip version is
                // recorded, so the archive is extracted on every run.
                DictVersionBean match = ResourceServe.parseDictVersion(bean.getFileName());

                boolean result = false;

                // skip unzipping when this version was already unzipped and its files are still there
                if (!TextUtils.isEmpty(lastVersion) && match != null && lastVersion.equals(match.formatVersion() + "_" + match.getTimeStamp())) {
                    File[] fileList = new File(service.tmpDir).listFiles();
                    // More than one entry is required because the zip itself sits in tmpDir. Only
                    // content beyond it shows that the earlier extraction is still present.
                    if (fileList != null && fileList.length > 1) {
                        result = true;
                    }
                }

                if (!result) {
                    try {
                        service.deleteTmpFiles();
                        String zipPath = service.tmpDir + bean.getFileName();
                        value = ZipUtil.unzip(zipPath, service.tmpDir);
                    } catch (IOException e) {
                        // An IOException becomes onError, whereas a false return from unzip emits
                        // false and resets the fetch preferences.
                        service.deleteTmpFiles();
                        subscriber.onError(e);
                        return;
                    }
                    Logger.debug("ResourceServeImpl", "unzipDownloadFile ret:" + value);
                    if (value) {
                        if (match != null) {
                            context = service.appContext.getApplicationContext();
                            String version = match.formatVersion();
                            long timestamp = match.getTimeStamp();
                            SharedPreferences.Editor edit = context.getSharedPreferences("xtcime_sp", 0).edit();
                            String versionTimestamp = version + "_" + timestamp;
                            edit.putString("resource_unzip_version", versionTimestamp).commit();
                        }
                    } else {
                        service.deleteTmpFiles();
                        service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putBoolean("resource_fetch_end", true).commit();
                        service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("resource_update_time", 0L).commit();
                    }
                    result = value;
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
        }

    }
}
