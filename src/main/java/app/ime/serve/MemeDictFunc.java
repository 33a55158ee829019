/*
 * Two Rx steps for building the meme dictionary, both driven by a Boolean that says whether a
 * build is needed. Type 0 writes the keyword list to meme_dict.txt and returns whether the write
 * worked. Any other type returns an Observable that runs AsrTaskOnSubscribe on the build
 * directory, or one that emits a single false.
 */
package app.ime.serve;

import app.util.Logger;
import app.storage.FileUtil;
import app.asr.AsrTaskOnSubscribe;

import android.text.TextUtils;

import com.brirevan.xtcime.bean.RecommendKeyword;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;

public final class MemeDictFunc implements Func1 {

    public final int type;
    public final RecommendGifService service;

    /**
     * A List of RecommendKeyword for type 0; the engine service for other types.
     */
    public final Object data;
    public final String dirPath;

    public MemeDictFunc(RecommendGifService recommendGifService, Object data, String path, int type) {
        this.type = type;
        service = recommendGifService;
        this.data = data;
        dirPath = path;
    }

    @Override
    public final Object call(Object obj) {
        switch (type) {
            case 0: {
                RecommendGifService recommendGifService = service;
                List list = (List) data;
                String path = dirPath;
                Boolean needMakeDict = (Boolean) obj;
                // The flag is stored on the service before the check, so it is recorded even when
                // no build follows.
                recommendGifService.needsRetry = needMakeDict;
                Logger.log("RecommendGifServeImpl", (new StringBuilder()).append("mNeedMakeDict:").append(needMakeDict).toString());
                if (!needMakeDict.booleanValue()) {
                    obj = Boolean.valueOf(false);
                    break;
                }
                // Builds one line per non-empty keyword, with keyword and group id separated by a
                // tab: entries (cat, 3) and (empty, 5) give just the line cat, tab, 3, newline.
                StringBuilder stringbuilder = new StringBuilder();
                for (int index = 0; index < list.size(); index++) {
                    String keyword = ((RecommendKeyword) list.get(index)).getKeyword();
                    if (TextUtils.isEmpty(keyword)) {
                        continue;
                    }
                    stringbuilder.append(keyword);
                    stringbuilder.append("\t");
                    stringbuilder.append(((RecommendKeyword) list.get(index)).getGroupId());
                    stringbuilder.append("\n");
                }

                Logger.log("RecommendGifServeImpl", "write meme dict txt");
                // The path and the file name are joined directly, so path must end with a
                // separator.
                obj = Boolean.valueOf(FileUtil.writeText((new StringBuilder()).append(path).append("meme_dict.txt").toString(), stringbuilder.toString()));
                break;
            }
            default: {
                RecommendGifService recommendGifService = service;
                XtcImeEngineService engineService = (XtcImeEngineService) data;
                String makeDictDirPath = dirPath;
                Boolean needMakeDict = (Boolean) obj;
                if (!needMakeDict.booleanValue()) {
                    obj = ScalarSynchronousObservable.create(Boolean.valueOf(false));
                } else {
                    Logger.log("RecommendGifServeImpl", (new StringBuilder()).append("doMakeDict makeDictDirPath:").append(makeDictDirPath).toString());
                    // A missing engine or directory yields a single false instead of starting the
                    // build.
                    if (engineService != null && !TextUtils.isEmpty(makeDictDirPath)) {
                        obj = Observable.create(new AsrTaskOnSubscribe(recommendGifService, engineService, makeDictDirPath));
                    } else {
                        obj = ScalarSynchronousObservable.create(Boolean.valueOf(false));
                    }
                }
                break;
            }
        }

        return obj;
    }
}
