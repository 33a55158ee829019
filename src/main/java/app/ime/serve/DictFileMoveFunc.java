/*
 * Rx steps that carry a Boolean success flag from one dictionary update stage to the next, with
 * each type turning a false input straight into a false output. Types 0 and 1 do the install moves
 * and type 2 does the checksum bookkeeping after them. The four fields mean different things per
 * type, as the local names in call show.
 */
package app.ime.serve;

import app.util.Logger;
import app.storage.FileUtil;
import app.asr.UiStateHelper;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Types 0 and 1 move a built file into place and move its bin, 0 for the meme dict and 1 for
 * sensitive words. Type 2 writes the new sensitive word bin md5 into checksum.json and then
 * deletes or restores the backup.
 */
public final class DictFileMoveFunc implements Func1 {

    /**
     * Supplied by the caller through the first constructor and fixed at 2 by the second; any value
     * other than 0 or 1 runs the checksum branch.
     */
    public final int type;

    public final File fromFile;
    public final File toFile;
    public final String fromDir;
    public final String toDir;

    /**
     * fromFile is renamed to toFile first; fromDir and toDir are the directories whose bin file is
     * moved afterwards.
     */
    public DictFileMoveFunc(File fromFile, File toFile, String fromDir, String toDir, int type) {
        this.type = type;
        this.fromFile = fromFile;
        this.toFile = toFile;
        this.fromDir = fromDir;
        this.toDir = toDir;
    }

    /**
     * Type 2 setup, with the argument order differing from the other constructor. fromDir holds
     * the new sensitive_word.bin and checksum.json, toDir is deleted once the md5 is known,
     * fromFile is the backup and toFile is the path it is restored to on failure.
     */
    public DictFileMoveFunc(String fromDir, String toDir, File fromFile, File toFile) {
        type = 2;
        this.fromDir = fromDir;
        this.toDir = toDir;
        this.fromFile = fromFile;
        this.toFile = toFile;
    }

    @Override
    public final Object call(Object obj) {
        switch (type) {
            case 0: {
                File memeFile = fromFile;
                File memeTarget = toFile;
                String sourceMake = fromDir;
                String target = toDir;
                Boolean proceed = (Boolean) obj;
                if (!proceed.booleanValue())
                {
                    obj = Boolean.valueOf(false);
                } else
                {
                    // The bin is moved only if the rename succeeds. The result is true only when
                    // both the rename and the move succeed.
                    boolean moveRet = memeFile.renameTo(memeTarget);
                    if (moveRet)
                    {
                        String sourceMeme = UiStateHelper.concat(sourceMake, "meme_dict.bin");
                        String targetMeme = UiStateHelper.concat(target, "meme_dict.bin");
                        // A failed bin move turns the earlier successful rename into false, but
                        // the rename itself is left in place.
                        if (!FileUtil.moveFile(FileUtil.toFile(sourceMeme), FileUtil.toFile(targetMeme)))
                            moveRet = false;
                        else
                            moveRet = true;
                    } else
                    {
                        moveRet = false;
                    }
                    Logger.log("RecommendGifServeImpl", (new StringBuilder()).append("moveRet:").append(moveRet).toString());
                    obj = Boolean.valueOf(moveRet);
                }
                break;
            }
            case 1: {
                File sensitiveFile = fromFile;
                File sensitiveTarget = toFile;
                String sourceSense = fromDir;
                String targetSense = toDir;
                Boolean proceed = (Boolean) obj;
                if (!proceed.booleanValue())
                {
                    obj = Boolean.valueOf(false);
                } else
                {
                    // Same two-step move as type 0, applied to the sensitive word file and
                    // sensitive_word.bin, and logged under the sensitive word tag.
                    boolean moveRet = sensitiveFile.renameTo(sensitiveTarget);
                    if (moveRet)
                    {
                        String ssMove = UiStateHelper.concat(sourceSense, "sensitive_word.bin");
                        String tsMove = UiStateHelper.concat(targetSense, "sensitive_word.bin");
                        if (!FileUtil.moveFile(FileUtil.toFile(ssMove), FileUtil.toFile(tsMove)))
                            moveRet = false;
                        else
                            moveRet = true;
                    } else
                    {
                        moveRet = false;
                    }
                    Logger.log("SensitiveWordServeImpl", (new StringBuilder()).append("downloadSensitive moveRet:").append(moveRet).toString());
                    obj = Boolean.valueOf(moveRet);
                }
                break;
            }
            default: {
                String sourceBinDirPath = fromDir;
                String binDirPath = toDir;
                File backupFile = fromFile;
                File originFile = toFile;
                if (((Boolean) obj).booleanValue())
                {
                    // Plain concatenation is used here, unlike the concat helper above, so fromDir
                    // must end with a separator for the md5 and checksum paths to resolve.
                    String md5Val = Logger.getFileMd5(sourceBinDirPath + "sensitive_word.bin");
                    if (!TextUtils.isEmpty(md5Val))
                    {
                        boolean checkSumRet = false;
                        // toDir is deleted before the checksum is rewritten and stays deleted even
                        // if the write fails.
                        FileUtil.deletePath(binDirPath);
                        String checksumPath = sourceBinDirPath + "checksum.json";
                        // A missing checksum.json, empty content or a JSONException all leave
                        // checkSumRet false, which restores the backup.
                        if ((new File(checksumPath)).exists())
                        {
                            File checksumFile = FileUtil.toFile(checksumPath);
                            String checkSums = FileUtil.readTextFile(checksumFile);
                            if (!TextUtils.isEmpty(checkSums))
                                try
                                {
                                    JSONObject checksumJson = new JSONObject(checkSums);
                                    checksumJson.remove("sensitive_word.bin");
                                    checksumJson.put("sensitive_word.bin", md5Val);
                                    checkSumRet = FileUtil.writeText(checksumPath, checksumJson.toString());
                                    Logger.log("SensitiveWordServeImpl", (new StringBuilder()).append("downloadSensitive sum2:").append(md5Val).toString());
                                } catch (JSONException jsonexception)
                                {
                                    jsonexception.printStackTrace();
                                }
                        }
                        // Success drops the backup; failure renames it back onto toFile. The
                        // returned flag is the checksum write result only.
                        if (checkSumRet)
                            backupFile.delete();
                        else
                            backupFile.renameTo(originFile);
                        Logger.log("SensitiveWordServeImpl", (new StringBuilder()).append("downloadSensitive updateCheckSum:").append(checkSumRet).toString());
                        return Boolean.valueOf(checkSumRet);
                    }
                }
                // Reached when the input was false or the md5 came back empty; no files are
                // touched in either case.
                obj = Boolean.valueOf(false);
                break;
            }
        }

        return obj;
    }
}
