/*
 * Saves a data URL from a page as a file on the device; it is a Runnable built with the host
 * context, a suggested file name, the URL and a mode. run gets its folder, name prefix, messages
 * and permission names through PayloadDecoder.decodePayloadB and requests permissions when one is
 * missing. If the BrowserController reports storage access, it derives a name, cuts the data URL
 * down to its payload and checks that the target stays inside the download folder. It then writes
 * the data with AppConfig.writeDataToFile, may rename the file by detected type, shows a toast and
 * notifies FileUtils. Failures end in a toast, not a thrown exception.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import gg60.pegm.R;
import app.browser.BrowserController;
import app.browser.PayloadDecoder;

import app.config.AppConfig;

import app.util.FileUtils;

import media.FileTypeDetector;

import permission.PermissionHelper;

import toast.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DownloadTask implements Runnable {
    public final Context context;
    /**
     * An empty string means no name was given, and run generates one from the MIME type.
     */
    public final String fileName;
    /**
     * Expected in data URL form such as data:image/png;base64,AAAA; run cuts the MIME type and the
     * payload out of it by position.
     */
    public final String url;
    /**
     * 0 selects the first switch branch and any other value the default branch.
     */
    public final int mode;

    public DownloadTask(Context context, String fileName, String url, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        placeholder();
    }

    // Base64-decodes the input; returns the input unchanged if it cannot be decoded.
    static public String decodeText(String encoded) {
        String result;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            placeholder();
            ignore("", "");
            String[] parts = decoded.split("");
            ViewConfiguration.getPressedStateDuration();
            // If the split leaves fewer than two parts, parts[1] throws and the input is returned
            // unchanged.
            result = parts[1];
        } catch (Exception ignored) {
            placeholder();
            return encoded;
        }
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        result = result.replace("\\'", "'");
        TimeUnit.values();
        placeholder();
        ignore("", "");
        placeholder();
        ignore("\n", "\n");
        result = result.replace("", "\n");
        placeholder();
        ignore("", "");
        placeholder();
        ignore("", "");
        result = result.replace("", "");
        SystemClock.elapsedRealtime();
        placeholder();
        return result;
    }

    public static String placeholder() {
        return "";
    }

    public static void ignore(String first, String second) {
    }

    private static boolean isInsideFolder(String folderPrefix, String path) throws IOException {
        // Keeps everything up to and including the last separator, so a prefix ending in a slash
        // is kept whole. A prefix with no separator gives an empty string, and the current
        // directory is used.
        String dirPart = folderPrefix.substring(0, folderPrefix.lastIndexOf(File.separatorChar) + 1);
        String base = new File(dirPart.isEmpty() ? "." : dirPart).getCanonicalPath();
        // The trailing separator stops a sibling such as /data/Download2 from matching the base
        // /data/Download.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // Canonical paths resolve .. segments. With base /data/Download/ and the name ../x, the
        // path becomes /data/x and the check returns false.
        return new File(path).getCanonicalPath().startsWith(base);
    }

    @Override
    public void run() {
        placeholder();
        Calendar.getInstance();
        // Alphabet for the random name; it must have at least 36 characters because indexes 0 to
        // 35 are drawn.
        String characters = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        ViewConfiguration.getLongPressTimeout();
        String fileNamePrefix = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        ignore("", "");
        String downloadPath = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        Parcel.obtain();
        String outOfMemoryErrorMsg = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        Thread.currentThread();
        String downloadDir = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        placeholder();
        ignore(";", ";");
        // Local copy, because dataUrl is cut down to its payload below.
        String dataUrl = this.url;
        placeholder();
        Executors.defaultThreadFactory();
        placeholder();
        ignore("", "");
        String invalidFileExtensionMessage = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        ignore("", "");
        String extraPermission = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        ignore("", "");
        // Local copy, replaced when a name is generated.
        String fileName = this.fileName;
        placeholder();
        Collections.emptyList();
        String errorMsg = PayloadDecoder
                .decodePayloadB(decodeText(""));
        Context context = this.context;
        placeholder();
        TimeUnit.values();
        String checkedPermission = PayloadDecoder
                .decodePayloadB(decodeText(""));
        placeholder();
        Executors.defaultThreadFactory();
        placeholder();
        String replaceString = PayloadDecoder
                .decodePayloadB(decodeText(""));

        // Both branches run the same steps; the mode only chooses which copy runs.
        switch (this.mode) {
            case 0: {
                try {
                    // Asks for both permissions only above Lollipop and only when the checked one
                    // is missing. The request is asynchronous and this run does not wait for the
                    // answer; checkStoragePermission below decides whether to go on now.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper.requestPermissions((Activity) context,
                                new String[]{extraPermission, checkedPermission});
                    }
                    // The context must be a BrowserController; otherwise the cast throws and the
                    // catch shows errorMsg.
                    if (((BrowserController) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            // indexOf(":") is taken on the whole URL, which lines up because the
                            // first cut keeps the start. Example: data:image/png;base64,AAAA gives
                            // data:image/png, then image/png from index 5. A URL without a
                            // semicolon makes substring throw, which ends in the errorMsg toast.
                            String mime = dataUrl.substring(0, dataUrl.indexOf(";"))
                                    .substring(dataUrl.indexOf(":") + 1);
                            String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                            // MimeTypeMap knows no extension for this type, so no name can be
                            // built.
                            if (fileExtension == null) {
                                ToastUtil.show(context, invalidFileExtensionMessage);
                                break;
                            }
                            StringBuilder sb2 = new StringBuilder();
                            Random random = new Random();

                            // Four random characters between prefix and extension, e.g. prefix +
                            // k3x9 + . + png, so repeated saves of one type usually get different
                            // names.
                            StringBuilder sb = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                sb.append(characters.charAt(random.nextInt(36)));
                            }

                            StringBuilder fileName2 = new StringBuilder();
                            fileName2.append(fileNamePrefix);
                            fileName2.append(sb);
                            fileName = fileName2.toString();
                            sb2.append(fileName);
                            sb2.append(".");
                            sb2.append(fileExtension);
                            fileName = sb2.toString();
                        }
                        // A supplied name with no dot is refused with the invalid-extension
                        // message.
                        if (fileName.contains(".")) {
                            if (dataUrl.contains(",")) {
                                try {
                                    // Keeps only the text after the first comma, the payload
                                    // without the data: header.
                                    dataUrl = (dataUrl.substring(dataUrl.indexOf(",") + 1));
                                } catch (OutOfMemoryError e) {
                                    ToastUtil.show(context, outOfMemoryErrorMsg);
                                    break;
                                }
                            }
                            File file = new File(downloadDir);

                            if (!file.exists()) {
                                // Creates the folder and any missing parents; the result of mkdirs
                                // is not checked.
                                file.mkdirs();
                            }
                            String savedPath = downloadPath + fileName;
                            // Refuses a name with .. or separators that would resolve outside the
                            // download path.
                            if (!isInsideFolder(downloadPath, savedPath)) {
                                ToastUtil.show(context, errorMsg);
                                break;
                            }
                            // Hands over the text after the comma, still in the form it had in the
                            // URL.
                            AppConfig.writeDataToFile(dataUrl, savedPath);
                            // A path ending in replaceString gets that ending swapped for the
                            // extension FileTypeDetector reports for the written file. The renamed
                            // path is used from here on.
                            if (savedPath.endsWith(replaceString)) {
                                new FileTypeDetector(context);
                                String renamedPath = savedPath.replace(replaceString,
                                        "." + FileTypeDetector.detectExtension(new File(savedPath)));
                                new File(savedPath).renameTo(new File(renamedPath));
                                savedPath = renamedPath;
                            }
                            // The toast and the notification use the final path, after any rename.
                            ToastUtil.show(context, String.format(context.getString(R.string.file_saved_format), savedPath));
                            FileUtils.notifyFileSaved(context, new File(savedPath));
                        } else {
                            ToastUtil.show(context, invalidFileExtensionMessage);
                        }
                    }
                } catch (Exception e2) {
                    // Any other exception, such as a failed cast, a bad substring or an I/O error
                    // in the path check, ends in the generic error toast.
                    ToastUtil.show(context, errorMsg);
                }
                break;
            }
            // Same steps as case 0 with renamed locals, so a change to one branch must also be
            // made in the other.
            default: {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper.requestPermissions((Activity) context,
                                new String[]{extraPermission, checkedPermission});
                    }
                    if (((BrowserController) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            String newMime = dataUrl.substring(0, dataUrl.indexOf(";"))
                                    .substring(dataUrl.indexOf(":") + 1);
                            String newFileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(newMime);
                            if (newFileExtension == null) {
                                ToastUtil.show(context, invalidFileExtensionMessage);
                                break;
                            }
                            StringBuilder newSb2 = new StringBuilder();
                            Random random = new Random();

                            StringBuilder newSb = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                newSb.append(characters.charAt(random.nextInt(36)));
                            }

                            StringBuilder fileName2 = new StringBuilder();
                            fileName2.append(fileNamePrefix);
                            fileName2.append(newSb);
                            fileName = fileName2.toString();
                            newSb2.append(fileName);
                            newSb2.append(".");
                            newSb2.append(newFileExtension);
                            fileName = newSb2.toString();
                        }
                        if (fileName.contains(".")) {
                            if (dataUrl.contains(",")) {
                                try {
                                    dataUrl = (dataUrl.substring(dataUrl.indexOf(",") + 1));
                                } catch (OutOfMemoryError e) {
                                    ToastUtil.show(context, outOfMemoryErrorMsg);
                                    break;
                                }
                            }
                            File newFile = new File(downloadDir);

                            if (!newFile.exists()) {
                                newFile.mkdirs();
                            }
                            String newSavedPath = downloadPath + fileName;
                            // Same containment check as in case 0.
                            if (!isInsideFolder(downloadPath, newSavedPath)) {
                                ToastUtil.show(context, errorMsg);
                                break;
                            }
                            AppConfig.writeDataToFile(dataUrl, newSavedPath);
                            if (newSavedPath.endsWith(replaceString)) {
                                new FileTypeDetector(context);
                                String newRenamedPath = newSavedPath.replace(replaceString,
                                        "." + FileTypeDetector.detectExtension(new File(newSavedPath)));
                                new File(newSavedPath).renameTo(new File(newRenamedPath));
                                newSavedPath = newRenamedPath;
                            }
                            ToastUtil.show(context, String.format(context.getString(R.string.file_saved_format), newSavedPath));
                            FileUtils.notifyFileSaved(context, new File(newSavedPath));
                        } else {
                            ToastUtil.show(context, invalidFileExtensionMessage);
                        }
                    }
                } catch (Exception e2) {
                    ToastUtil.show(context, errorMsg);
                }
                break;
            }
        }
        // run returns nothing and reports its outcome only through toasts.
        placeholder();
    }
}
