/*
 * Keeps the dictionary in dictDir current, either from a zip bundled in the "dict" asset folder or
 * from a zip downloaded into tmpDir. Dictionary zips are recognised only by their file name, which
 * matchDictName checks and parseDictVersion turns into a DictVersionBean. After a successful
 * unzip, that version is written as JSON to dict_version.json, which readLocalVersion reads back.
 * checkAssetDictUpdate installs the asset zip when nothing is installed, and otherwise only when
 * the asset is newer. downloadResource shares a retry count and a fetch-end flag with
 * DictDownloadListener through the "xtcime_sp" preferences; on success the listener runs
 * runUnzipPipeline.
 */
package app.ime.serve;

import app.util.Logger;
import app.storage.FileUtil;
import util.PathUtil;
import app.net.ApiClient;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.brirevan.qiniu.ICloudService;
import com.brirevan.utils.encode.JSONUtil;
import com.brirevan.utils.encode.ZipUtil;
import com.brirevan.xtcime.bean.DictVersionBean;
import com.brirevan.xtcime.bean.ResourceBean;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ResourceServe {

    private static final String TAG = "ResourceServeImpl";
    private static final String DICT_ASSET_DIR = "dict";

    public final ApiClient apiClient;
    public Context appContext;
    public DictCallback listener;
    public String dictDir;
    public String assetDictDir;
    public String tmpDir;
    public String versionFile;

    //构造
    public ResourceServe(Context context) {
        appContext = context.getApplicationContext();
        apiClient = new ApiClient(context, 4);
        dictDir = Logger.getDictDir(appContext);
        assetDictDir = Logger.getAssetDictDir(appContext);
        String cacheDir = null;
        // tmpDir stays null when the application context is null or external storage is not ready
        // at construction time.
        if (appContext != null && Logger.isExternalStorageReady()) {
            cacheDir = appContext.getExternalFilesDir(null) + File.separator + "dict_tmp" + File.separator;
            FileUtil.ensureDirectoryPath(cacheDir);
        }
        tmpDir = cacheDir;
        // The version file lives inside dictDir, so every FileUtil.deletePath(dictDir) removes it
        // too, and readLocalVersion then returns null.
        versionFile = PathUtil.concat(new StringBuilder(), dictDir, "dict_version.json");
    }

    /**
     * ResourceOnSubscribe and the three ResourceStepMapper stages, indexed 0 to 2, run on an
     * RxJava io thread, each stage receiving what the one before emitted. Only
     * ResourceCheckSubscriber runs on the Android main thread.
     */
    public static void runUnzipPipeline(ResourceServe serve, final ResourceBean bean) {
        Observable.create(new ResourceOnSubscribe(0, bean, serve))
                .subscribeOn(Schedulers.io())
                .flatMap(new ResourceStepMapper(0, bean, serve))
                .flatMap(new ResourceStepMapper(1, bean, serve))
                .flatMap(new ResourceStepMapper(2, bean, serve))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceCheckSubscriber(serve));
    }

    /**
     * Deletes every entry in tmpDir whose name does not match the dictionary zip pattern, so a
     * downloaded dictionary zip survives while other leftovers are removed.
     */
    public final void deleteTmpFiles() {
        Logger.logInfo("ResourceServeImpl", "deleteDownloadTmpFileWithoutZip");
        File tmp = new File(tmpDir);
        if(tmp.exists() && tmp.isDirectory()){
            File[] files = tmp.listFiles();
            if(files != null && files.length > 0){
                for(File temp : files){
                    Matcher matcher = matchDictName(temp.getName());
                    if(matcher == null || !matcher.find()){
                        //删除临时文件
                        Logger.logInfo("ResourceServeImpl","deleteDownloadTmpFileWithoutZip delete:"+temp);
                        temp.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns the first name, in the order AssetManager.list gives them, under the "dict" assets
     * that matches the dictionary zip pattern. Returns null when listing throws, the folder is
     * empty, or nothing matches.
     */
    public final String findAssetDictName(){
        String[] list = null;
        AssetManager am = appContext.getAssets();
        try {
            list = am.list(DICT_ASSET_DIR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(list == null || list.length == 0){
            Logger.logError(TAG,"copyAssertDict2Cache assert file is null.");
            return null;
        }

        for(String temp : list){
            Matcher matcher = matchDictName(temp);
            if(matcher != null && matcher.find()){
                return temp;
            }
        }
        return null;
    }

    /**
     * Copies from assets when dictDir is empty or has no readable version. Otherwise, with asset
     * updates enabled, copies only when the asset version is newer and has the same major version.
     */
    public final void checkAssetDictUpdate(){
        // readLocalVersion deletes a version file whose JSON fails to parse, so a corrupt file
        // also leads to a fresh asset copy.
        if(!hasDictFiles(dictDir) || readLocalVersion() == null){
            copyAssetDict();
        }else if(Logger.isAssetUpdateEnabled()){
            DictVersionBean versionBean = readLocalVersion();
            DictVersionBean assertVersionBean = parseDictVersion(findAssetDictName());

            if(versionBean == null || assertVersionBean == null){
                return;
            }
            Logger.logInfo(TAG,"versionBean:"+versionBean);
            Logger.logInfo(TAG,"assertVersionBean:"+assertVersionBean);
            // A differing major version, higher or lower, never replaces the installed dictionary
            // from assets.
            if(versionBean.getMajorVersion() != assertVersionBean.getMajorVersion()){
                return;
            }

            // (minor, revision, timestamp) are compared in that order.
            if(assertVersionBean.getMinorVersion() > versionBean.getMinorVersion()
                    ||(assertVersionBean.getMinorVersion() == versionBean.getMinorVersion()
                    &&(assertVersionBean.getRevision() > versionBean.getRevision()
                    ||(assertVersionBean.getRevision() == versionBean.getRevision()
                    &&assertVersionBean.getTimeStamp() > versionBean.getTimeStamp())))){
                boolean isAssertUpdate = copyAssetDict();
                if(!isAssertUpdate){
                    // A failed copy can leave no dictionary or only part of one. Clearing dictDir
                    // makes the next check take the first branch and copy again.
                    FileUtil.deletePath(dictDir);
                }
                Logger.logInfo(TAG,"update from assert:"+isAssertUpdate);
            }
        }

    }

    /**
     * Synchronized on this instance, so two copies into the shared dictDir cannot interleave.
     */
    public final synchronized boolean copyAssetDict(){
        String dictAssertFileName = findAssetDictName();

        if(TextUtils.isEmpty(dictAssertFileName)){
            Logger.logError(TAG,"copyAssertDict2Cache dictAssertFileName is null.");
            return false;
        }
        // The old dictionary and its version file are removed before the copy. Any failure after
        // this point leaves no version file.
        FileUtil.deletePath(dictDir);
        boolean copyRet = Logger.copyDictFromAssets(appContext,dictAssertFileName);
        Logger.logInfo(TAG,"copyAssertDict2Cache dictAssertFileName:"+dictAssertFileName+", copyRet:"+copyRet);
        if(!copyRet){
            Logger.logError(TAG,"copyAssertDict2Cache copy zip fail.");
            return false;
        }

        boolean unZipRet = false;
        // The copied zip is expected directly under dictDir, with its name appended to dictDir
        // unchanged.
        String unZipFilePath = dictDir +dictAssertFileName;
        try {
            unZipRet = ZipUtil.unzip(unZipFilePath,dictDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(unZipRet){
            //解压成功后才将版本信息写到文件中，解压失败时下次检查会重新拷贝
            writeVersionFile(dictAssertFileName,versionFile);
            // The zip is deleted only on success; after a failed unzip it stays in dictDir.
            new File(unZipFilePath).delete();
        }else{
            Logger.logError(TAG,"copyAssertDict2Cache unzip fail.");
        }
        return unZipRet;
    }

    public final void downloadResource(final ResourceBean resourceBean){
        // isPlainFileName keeps the download inside tmpDir by rejecting names that carry a
        // directory part.
        if(resourceBean == null || TextUtils.isEmpty(resourceBean.getFileName())
                || !isPlainFileName(resourceBean.getFileName())
                || TextUtils.isEmpty(resourceBean.getZipUrl())){
            Logger.logInfo(TAG,"downloadResource fail but bean:"+resourceBean);
            // An unusable bean ends the fetch just as exhausted retries do: the fetch-end flag is
            // set and the update time is stored as 0.
            appContext.getApplicationContext().getSharedPreferences("xtcime_sp",Context.MODE_PRIVATE)
                    .edit().putBoolean("resource_fetch_end", true).commit();
            appContext.getApplicationContext().getSharedPreferences("xtcime_sp",Context.MODE_PRIVATE)
                    .edit().putLong("resource_update_time", 0).commit();
            return;
        }

        Logger.logInfo(TAG,"start downloadResource:"+resourceBean);
        Logger.logInfo(TAG,"start url:"+resourceBean.getZipUrl());
        Logger.logInfo(TAG,"start mDictDownloadTmpDirPath:"+tmpDir);

        // tmpDir is emptied and recreated before every attempt, retries included, so partial files
        // from a failed attempt do not remain.
        FileUtil.deletePath(tmpDir);
        //创建文件夹
        FileUtil.ensureDirectoryPath(tmpDir);

        final int retryTime = appContext.getApplicationContext().getSharedPreferences("xtcime_sp",Context.MODE_PRIVATE)
                .getInt("resource_retry_times", 0);

        Logger.logInfo(TAG,"retry times:"+retryTime);
        // DictDownloadListener increments the stored count after each attempt. Any stored value
        // above 1 stops downloading and ends the fetch.
        if(retryTime > 1){
            appContext.getApplicationContext().getSharedPreferences("xtcime_sp",Context.MODE_PRIVATE)
                    .edit().putBoolean("resource_fetch_end", true).commit();
            appContext.getApplicationContext().getSharedPreferences("xtcime_sp",Context.MODE_PRIVATE)
                    .edit().putLong("resource_update_time", 0).commit();
            Logger.logInfo(TAG,"retry times over !");
            return;
        }
        //下载资源
        ICloudService.downLoadForFile(appContext, resourceBean.getZipUrl(), tmpDir, resourceBean.getFileName(),
                new DictDownloadListener(retryTime, resourceBean, this));

    }

    /**
     * Returns null when the version file is missing, or when JSON parsing throws; in that case the
     * file is also deleted so it is rebuilt later.
     */
    public final DictVersionBean readLocalVersion(){
        File versionF = new File(versionFile);
        if(!versionF.exists()){
            return null;
        }
        String jsonStr = FileUtil.readTextFile(versionF);
        DictVersionBean dictVersionBean = null;
        try {
            dictVersionBean = JSONUtil.fromJson(jsonStr, DictVersionBean.class);
        }catch (Exception e){
            versionF.delete();
            Logger.logFailure("ResourceServeImpl","getFromVersionFile fail ! json :"+jsonStr);
        }
        return dictVersionBean;
    }

    /**
     * For example, "dict_V3.1.4_1650000000.zip" gives major 3, minor 1, revision 4 and timestamp
     * 1650000000. A number too large for int or long makes parseInt or parseLong throw
     * NumberFormatException, which is not caught here.
     */
    public static DictVersionBean parseDictVersion(String dictFileName){
        Matcher matcher = matchDictName(dictFileName);
        if(matcher == null || !matcher.find()){
            Logger.logError(TAG,"dict version name error.");
            return null;
        }

        String majorVersion = matcher.group(1);
        String minorVersion = matcher.group(2);
        String revision = matcher.group(3);
        String stamp = matcher.group(4);

        if(TextUtils.isEmpty(majorVersion) || TextUtils.isEmpty(minorVersion)
                ||TextUtils.isEmpty(revision) ||TextUtils.isEmpty(stamp)){
            Logger.logError(TAG,"dict version formatter error.");
            return null;
        }

        DictVersionBean dictVersionBean = new DictVersionBean();
        dictVersionBean.setMajorVersion(Integer.parseInt(majorVersion));
        dictVersionBean.setMinorVersion(Integer.parseInt(minorVersion));
        dictVersionBean.setRevision(Integer.parseInt(revision));
        dictVersionBean.setTimeStamp(Long.parseLong(stamp));
        return dictVersionBean;
    }

    /**
     * Returns true when the folder lists at least one entry of any kind, even if that entry is
     * only the version file or a leftover zip. A missing folder, or a path that is not a
     * directory, makes listFiles return null, which gives false.
     */
    public static boolean hasDictFiles(String strFolder)
    {
        if(TextUtils.isEmpty(strFolder)){
            return false;
        }
        File file = new File(strFolder);
        int len = 0;
        File[] files = file.listFiles();
        if(files == null){
            len = 0;
        }else{
            len = files.length;
        }

        Logger.logInfo(TAG,"dict resource len:"+len);
        if (len > 0) {
            return true;
        }
        return false;
    }

    public static Matcher matchDictName(String name){
        if (TextUtils.isEmpty(name)){
            return null;
        }
        // dict_V<major>.<minor>.<revision>_<timestamp>.zip
        String formatter = "^dict_[Vv](\\d+)\\.+(\\d+)\\.+(\\d+)_(\\d+).zip";
        // The pattern is compiled on each call. Callers must call find() before reading groups.
        // Because "\\.+" accepts repeated dots, "dict_v1..2.3_9.zip" matches. Because the dot
        // before zip is unescaped and there is no end anchor, find() also matches names with text
        // after ".zip".
        Pattern pattern = Pattern.compile(formatter);
        return pattern.matcher(name);
    }

    private static boolean isPlainFileName(String name){
        // A name equals its own File.getName() only when it has no separator. For example,
        // "../x.zip" yields "x.zip" and is rejected. "." and ".." have no separator, so they are
        // checked separately.
        return !TextUtils.isEmpty(name) && name.equals(new File(name).getName())
                && !".".equals(name) && !"..".equals(name);
    }

    public static boolean moveFile(String oldPath, String targetPath){
        if(TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(targetPath)){
            return false;
        }

        // FileUtil.ensureDirectoryPath is called on targetPath itself before the rename. The
        // result is File.renameTo's outcome, or false when either path is empty.
        FileUtil.ensureDirectoryPath(targetPath);
        return new File(oldPath).renameTo(new File(targetPath));
    }

    /**
     * The version written comes from parsing dictFileName, not from the zip contents. Returns
     * false for empty arguments, when serialising throws, or when the JSON is empty; otherwise
     * returns the result of FileUtil.writeText.
     */
    public static boolean writeVersionFile(String dictFileName, String versionFile){
        if(TextUtils.isEmpty(dictFileName) || TextUtils.isEmpty(versionFile) ){
            Logger.logInfo(TAG,"updateDictVersion2File dictFileName:"+dictFileName+", versionFilePath:"+versionFile);
            return false;
        }

        String jsonStr = null;
        //写入到文件
        DictVersionBean dictVersionBean = parseDictVersion(dictFileName);
        try {
            jsonStr = JSONUtil.toJson(dictVersionBean);
        }catch (Exception e){
            Logger.logFailure("ResourceServeImpl","updateDictVersion2File fail ! versionBean:" + dictVersionBean);
        }

        if(TextUtils.isEmpty(jsonStr)){
            return false;
        }

        return FileUtil.writeText(versionFile,jsonStr);
    }

    /**
     * Declares no methods and is used only as the type of the listener field, which this class
     * neither assigns nor reads.
     */
    public interface DictCallback{
    }
}
