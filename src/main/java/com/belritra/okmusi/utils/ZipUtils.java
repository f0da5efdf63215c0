/*
 * Extracts a zip archive into a target directory on a three-thread pool, then reports the result
 * through a listener. unzip runs decompressFile on the pool and passes the result to postHandler,
 * which calls the listener. The callback receives the target path on success and null otherwise.
 * target and source are read when the pool task runs, so the setters must be called before unzip
 * for their values to be used. The listener is read when the callback runs.
 */
package com.belritra.okmusi.utils;

import android.text.TextUtils;

import com.belritra.linkutil.PostHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    private String target;
    private String source;
    private ExecutorService mFixedThreadPool;
    private static final String MAC_IGNORE = "__MACOSX/";
    private zipListener listener;
    private PostHandler postHandler;

    public ZipUtils(String target, String source) {
        this.target = target;
        this.source = source;
        // Each instance creates its own pool of three threads.
        this.mFixedThreadPool = Executors.newFixedThreadPool(3);
        postHandler = new PostHandler();
    }

    public void setListener(zipListener listener) {
        this.listener = listener;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 解压缩
     */
    public void unzip() {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String zipDir = decompressFile(target, source);
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The listener is read at post time. It gets null when the path
                            // is empty, the zip is missing or extraction fails.
                            listener.unzipFinish(zipDir);
                        }
                    }
                });
            }
        });
    }

    /**
     * zip解压
     *
     * @param path    解压保存的目录
     * @param zipPath 需要解压的zip路径
     * @return 解压保存的目录；目录为空、zip不存在或解压失败时返回null
     */
    public String decompressFile(String path, String zipPath) {
        if (TextUtils.isEmpty(path)) return null;
        try {
            File file = new File(zipPath);
            if (!file.exists()) return null;
            // Two readers are used on the same file: the ZipInputStream lists entries in order,
            // and the ZipFile supplies each entry's data.
            ZipFile zipFile = new ZipFile(file);
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(file));
            ZipEntry zipEntry;
            String szName;
            // The trailing separator keeps the prefix test below exact. Without it, a target of
            // /out would also accept paths under /out2.
            String rootPath = new File(path).getCanonicalPath() + File.separator;

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                //__MACOSX对应的文件是隐藏文件，所以解压的时候临时过滤掉
                if (szName != null && szName.contains(MAC_IGNORE)) {
                    continue;
                }
                File outFile = new File(path + File.separator + szName);
                // 跳过路径越出解压目录的条目
                if (!outFile.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {

                    // 获取文件夹路径
                    File folder = new File(path + File.separator + szName);
                    // 创建文件夹
                    folder.mkdirs();


                } else {
                    // 创建父目录
                    if (outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
                        // Parent folders are created here too, because an archive may list a file
                        // without a separate directory entry for its folder.
                        outFile.getParentFile().mkdirs();
                    }

                    int len;
                    byte[] buffer = new byte[1024];
                    OutputStream out = new FileOutputStream(outFile);
                    InputStream in = zipFile.getInputStream(zipEntry);
                    // Copies in 1 KB chunks until read() returns -1 at the end of the entry.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();

                }
            }
            inZip.close();
            zipFile.close();
            // Returns the path exactly as passed in, not its canonical form.
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface zipListener {
        void unzipFinish(String dir);
    }
}
