/*
 * Two Rx steps, chosen by type, that each take a Boolean go-ahead from the step before. Type 0
 * records the md5 of the built meme_dict.bin in checksum.json, then drops or restores the backup
 * bin, and returns whether the checksum write worked. Type 1 turns the go-ahead into an Observable
 * that builds the sensitive word dictionary through SensitiveDictOnSubscribe, tagged with the
 * engine's sensitive version. A false input ends both types in false.
 */
package app.ime.serve;

import app.util.Logger;
import app.storage.FileUtil;

import android.text.TextUtils;

import com.brirevan.xtcime.bean.SensitiveWord;
import com.brirevan.xtcime.nativeimpl.NativeSensitiveVersion;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;

/**
 * 文件校验
 */
public final class DictChecksumFunc implements Func1 {

    /**
     * Fixed at 0 or 1 by whichever constructor ran; call reads and casts the three Object fields
     * according to it.
     */
    public final int type;

    public final Object owner;
    /**
     * These hold different types per mode: for type 0, engine is the backup bin File and
     * sensitiveWord is the original bin File; for type 1 they are the engine service and the
     * SensitiveWord.
     */
    public final Object engine;
    public final Object sensitiveWord;
    public final String dirPath;

    /**
     * Type 0 setup: backupFile is deleted on success or renamed onto originFile on failure, and
     * dirPath is the directory deleted before the checksum is written.
     */
    public DictChecksumFunc(RecommendGifService recommendGifService, String dirPath, File backupFile, File originFile) {
        type = 0;
        owner = recommendGifService;
        this.dirPath = dirPath;
        engine = backupFile;
        sensitiveWord = originFile;
    }

    public DictChecksumFunc(SensitiveWordServeImpl sensitiveWordServe, XtcImeEngineService xtcImeEngineService, SensitiveWord sensitiveWord, String dirPath) {
        type = 1;
        owner = sensitiveWordServe;
        engine = xtcImeEngineService;
        this.sensitiveWord = sensitiveWord;
        this.dirPath = dirPath;
    }

    @Override
    public final Object call(Object obj) {
        switch (type) {
            case 0: {
                RecommendGifService recommendGifService = (RecommendGifService) owner;
                String binDirPath = dirPath;
                File originBinBakFile = (File) engine;
                File originBinFile = (File) sensitiveWord;
                Boolean proceed = (Boolean) obj;
                if (proceed.booleanValue())
                {
                    // The meme dir path and the file name are joined by plain concatenation, so
                    // getMemeDictDir must end in a separator. An empty md5 skips everything below
                    // and yields false, with the backup left untouched.
                    String md5Val = Logger.getFileMd5(Logger.getMemeDictDir(recommendGifService.context) + "meme_dict.bin");
                    if (!TextUtils.isEmpty(md5Val))
                    {
                        boolean checkSumRet = false;
                        // binDirPath is removed before the checksum update and stays removed
                        // whatever that update's outcome.
                        FileUtil.deletePath(binDirPath);
                        String checksumPath = Logger.getMemeDictDir(recommendGifService.context) + "checksum.json";
                        // A missing checksum.json, empty text or unparseable JSON all leave
                        // checkSumRet false, which sends the backup back into place below.
                        if ((new File(checksumPath)).exists())
                        {
                            File checksumFile = FileUtil.toFile(checksumPath);
                            String checkSums = FileUtil.readTextFile(checksumFile);
                            if (!TextUtils.isEmpty(checkSums))
                                try
                                {
                                    JSONObject checksumJson = new JSONObject(checkSums);
                                    // Only this key is replaced with the new md5; other keys in
                                    // the file are written back as they were.
                                    checksumJson.remove("meme_dict.bin");
                                    checksumJson.put("meme_dict.bin", md5Val);
                                    checkSumRet = FileUtil.writeText(checksumPath, checksumJson.toString());
                                    Logger.log("RecommendGifServeImpl", (new StringBuilder()).append("md5Val:").append(md5Val).append(", checkSumRet:").append(checkSumRet).toString());
                                }
                                catch (JSONException jsonexception)
                                {
                                    jsonexception.printStackTrace();
                                }
                        }
                        Logger.log("RecommendGifServeImpl", (new StringBuilder()).append("checkSumRet:").append(checkSumRet).append(", originBinBakFile:").append(originBinBakFile).append(", originBinFile:").append(originBinFile).toString());
                        // On success the backup is no longer needed; on failure, renaming it onto
                        // originFile puts the previous bin back. The results of delete and
                        // renameTo are not checked, so the returned Boolean reflects only the
                        // checksum write.
                        if (checkSumRet)
                        {
                            originBinBakFile.delete();
                        } else
                        {
                            originBinBakFile.renameTo(originBinFile);
                        }
                        return Boolean.valueOf(checkSumRet);
                    }
                }
                obj = Boolean.valueOf(false);
                break;
            }
            default: {
                XtcImeEngineService engineService = (XtcImeEngineService) engine;
                SensitiveWord word = (SensitiveWord) this.sensitiveWord;
                String path = dirPath;
                Boolean proceed = (Boolean) obj;
                // Every branch of type 1 returns an Observable, so a false go-ahead, or a missing
                // engine, word or path, becomes a single-item Observable of false.
                if (!proceed.booleanValue())
                {
                    obj = ScalarSynchronousObservable.create(Boolean.valueOf(false));
                } else
                if (engineService == null || word == null || TextUtils.isEmpty(path))
                {
                    obj = ScalarSynchronousObservable.create(Boolean.valueOf(false));
                } else
                {
                    NativeSensitiveVersion sensitiveVersion = engineService.getSensitiveVersion();
                    int majorVersion;
                    int minorVersion;
                    int revisionVersion;
                    // Each version part falls back to 0 on its own, so a null
                    // getSensitiveVersion() passes 0, 0, 0 to SensitiveDictOnSubscribe.
                    if (sensitiveVersion == null)
                    {
                        majorVersion = 0;
                    } else
                    {
                        majorVersion = sensitiveVersion.getMajorVersion();
                    }
                    if (sensitiveVersion == null)
                    {
                        minorVersion = 0;
                    } else
                    {
                        minorVersion = sensitiveVersion.getMinorVersion();
                    }
                    if (sensitiveVersion == null)
                    {
                        revisionVersion = 0;
                    } else
                    {
                        revisionVersion = sensitiveVersion.getRevisionVersion();
                    }
                    obj = Observable.create(new SensitiveDictOnSubscribe(engineService, path, majorVersion, minorVersion, revisionVersion, word));
                }
                break;
            }
        }
        return obj;
    }
}
