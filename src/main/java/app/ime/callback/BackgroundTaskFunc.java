/*
 * Runs one of four background steps of the input method's reactive chains, picked by type, with
 * owner and extra holding that step's inputs. Type 0 brings the native engine up and retries after
 * repairing dictionary files. Type 1 builds the meme dictionary chain from a keyword list and ends
 * it with type 2. Type 2 saves those keywords once the chain reports success. Any other type
 * checks the downloaded sensitive-word file against its expected MD5. Each step returns a Boolean,
 * except type 1, which returns an Observable.
 */
package app.ime.callback;

import android.content.Context;
import android.text.TextUtils;

import app.ime.serve.DictChecksumFunc;
import app.ime.serve.DictFileMoveFunc;
import app.ime.serve.ResourceServe;
import app.ime.serve.MemeDictFunc;
import app.ime.serve.RecommendGifFunc;
import app.ime.serve.RecommendGifService;
import app.ime.serve.SensitiveWordServeImpl;
import app.storage.FileUtil;
import app.util.Logger;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.bean.RecommendKeyword;
import com.brirevan.xtcime.bean.SensitiveWord;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public final class BackgroundTaskFunc implements Func1 {
    /**
     * Selects the branch of call; every value other than 0, 1 and 2 falls to the sensitive-word
     * check.
     */
    public final int type;
    /**
     * Cast according to type: the engine owner for 0, the gif service for 1 and 2, the
     * sensitive-word service for any other value.
     */
    public final Object owner;
    /**
     * Cast according to type: a Context for 0, the engine service for 1, the keyword list for 2,
     * and a directory path that must end in a separator for any other value.
     */
    public final Object extra;

    public BackgroundTaskFunc(int type, Object owner, Object extra) {
        this.type = type;
        this.owner = owner;
        this.extra = extra;
    }

    @Override // rx.functions.Func1
    public final Object call(Object obj) {
        switch (this.type) {
            case 0:
                XtcIme xtcIme = (XtcIme) this.owner;
                Context context = (Context) this.extra;
                boolean z = false;
                boolean engineFlag;
                // needReInit is read under engineLock, the same lock the engine-init filter takes,
                // and copied out, so the release below runs without holding it.
                synchronized (xtcIme.engineLock) {
                    engineFlag = xtcIme.needReInit;
                }
                // A pending re-init drops the current engine and clears the flag before any init
                // attempt, so the first init starts fresh.
                if (engineFlag) {
                    xtcIme.releaseEngine();
                    xtcIme.setNeedReInit(false);
                }
                if (!xtcIme.hasEngineInit()) {
                    xtcIme.initImeEngine();
                }
                // Second attempt: when the asset dictionary directory has files, they are moved
                // into the dictionary directory. That directory is deleted first if it already
                // holds files, and nothing is moved if the delete fails. The engine is released
                // and initialised again either way.
                if (!xtcIme.hasEngineInit()) {
                    Logger.logError("XtcImeService", "Do not obtain Ime Engine Service:" + xtcIme.engine);
                    ResourceServe dictResourceManager = xtcIme.resourceServe;
                    if (ResourceServe.hasDictFiles(dictResourceManager.assetDictDir) && (!ResourceServe.hasDictFiles(dictResourceManager.dictDir) || FileUtil.deletePath(dictResourceManager.dictDir))) {
                        ResourceServe.moveFile(dictResourceManager.assetDictDir, dictResourceManager.dictDir);
                    }
                    xtcIme.releaseEngine();
                    xtcIme.initImeEngine();
                }
                // Last attempt: the directory from Logger.getDictDir is deleted outright before a
                // third init.
                if (!xtcIme.hasEngineInit()) {
                    Logger.logError("XtcImeService", "always init Ime Engine Service fail:" + xtcIme.engine);
                    String dictDir = Logger.getDictDir(context);
                    FileUtil.deletePath(dictDir);
                    xtcIme.releaseEngine();
                    xtcIme.initImeEngine();
                }
                if (xtcIme.hasEngineInit()) {
                    z = true;
                }
                // True only when one of the up to three init attempts left the engine initialised.
                return Boolean.valueOf(z);
            case 1:
                RecommendGifService recommendGifService = (RecommendGifService) this.owner;
                XtcImeEngineService xtcImeEngineService = (XtcImeEngineService) this.extra;
                List list = (List) obj;
                // A null or empty keyword list, or a missing engine service, ends here with a
                // single FALSE, so no stage is built.
                if (list == null || list.isEmpty() || xtcImeEngineService == null) {
                    return ScalarSynchronousObservable.create(Boolean.FALSE);
                }
                String str = null;
                // str stays null when there is no context or no mounted external storage, and that
                // null is handed to the later stages as is.
                if (recommendGifService.context != null && Logger.isSdcardMounted()) {
                    str = recommendGifService.context.getExternalFilesDir(null) + File.separator + "dict_meme" + File.separator;
                    FileUtil.ensureDirectoryPath(str);
                }
                String dictDir2 = Logger.getDictDir(recommendGifService.context);
                File file = new File(dictDir2 + "meme_dict.bin");
                File file2 = new File(dictDir2 + "meme_dict_bak.bin");
                // Stage order matters because each stage receives the previous stage's output. The
                // kind-1 MemeDictFunc step is a flatMap. The last stage is this class with type 2,
                // which expects a Boolean and gets the same keyword list. The two files in the
                // dictionary directory go to the move and checksum stages in opposite order. Work
                // is subscribed on the io scheduler.
                return ScalarSynchronousObservable.create(list).subscribeOn(Schedulers.io()).map(new RecommendGifFunc(recommendGifService, 1)).map(new MemeDictFunc(recommendGifService, list, str, 0)).flatMap(new MemeDictFunc(recommendGifService, xtcImeEngineService, str, 1)).map(new DictFileMoveFunc(file, file2, str, dictDir2, 0)).map(new DictChecksumFunc(recommendGifService, str, file2, file)).map(new BackgroundTaskFunc(2, recommendGifService, list));
            case 2:
                RecommendGifService recommendGifService2 = (RecommendGifService) this.owner;
                List list2 = (List) this.extra;
                Boolean bool2 = (Boolean) obj;
                Logger.logDebug("RecommendGifServeImpl", "doMakeDict return:" + bool2);
                // A failed dictionary build stores nothing.
                if (!bool2.booleanValue()) {
                    return Boolean.FALSE;
                }
                // Empty keywords are skipped. For keywords "cat", "" and "dog", the stored value
                // is "cat,dog" once the trailing comma is cut.
                ArrayList arrayList = new ArrayList();
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    String keyword = ((RecommendKeyword) it.next()).getKeyword();
                    if (!TextUtils.isEmpty(keyword)) {
                        arrayList.add(keyword);
                    }
                }
                Context applicationContext = recommendGifService2.context.getApplicationContext();
                if (!arrayList.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        String str2 = (String) it2.next();
                        sb.append(str2);
                        sb.append(",");
                    }
                    if (sb.length() > 0) {
                        sb.setLength(sb.length() - 1);
                    }
                    // commit() writes synchronously. The key is written only when at least one
                    // keyword survived, so a list of only empty keywords keeps the old value.
                    applicationContext.getSharedPreferences("xtcime_sp", 0).edit().putString("rec_gif_keyword", sb.toString()).commit();
                }
                return Boolean.TRUE;
            default:
                SensitiveWordServeImpl sensitiveWordServeImpl = (SensitiveWordServeImpl) this.owner;
                String str3 = (String) this.extra;
                SensitiveWord sensitiveWord = (SensitiveWord) obj;
                // The file name is appended directly to extra, so extra has to end with a
                // separator.
                String computeFileMd5 = Logger.computeFileMd5(str3 + "sensitive_word.txt");
                Logger.logDebug("SensitiveWordServeImpl", "downloadSensitive sum:" + computeFileMd5);
                // An empty checksum counts as a mismatch. On any mismatch the stored
                // sensitive_update_time is set to 0 and FALSE is returned.
                if (TextUtils.isEmpty(computeFileMd5) || !computeFileMd5.equals(sensitiveWord.getMd5())) {
                    sensitiveWordServeImpl.context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("sensitive_update_time", 0L).commit();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
        }
    }
}
