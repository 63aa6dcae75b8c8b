package unnamed;

import android.os.Environment;

import com.iridiumgames.animaze.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * @return MD5 hash, size and extension of the file.
     */
    public static NewsItem computeFileInfo(String file) throws IOException, NoSuchAlgorithmException {
        //Extract the file extension and convert it to uppercase so we can simply compare it i.e .jpg
        String fileExtension = file.substring(file.lastIndexOf(".")).toUpperCase();

        final int bytesRead = 1028; //The amount of bytes to read from the file at one time
        byte[] buffer = new byte[bytesRead];

        //Total number of bytes read from the file
        long remainBytes = 0;

        InputStream in = new FileInputStream(file);

        MessageDigest digest = MessageDigest.getInstance("MD5");

        int bytes = 0;

        //Write data to MessageDigest instance
        do {
            bytes = in.read(buffer, 0, bytesRead);

            // read returns -1 at end of stream; the loop stops at the first read that yields no
            // bytes.
            if (bytes > 0) {
                digest.update(buffer, 0, bytes);
                remainBytes += bytes;
            }

        } while (bytes > 0);
        in.close();

        byte[] rawDigest = digest.digest();

        String md5Hash = ByteUtils.bytesToString(rawDigest);

        //Simple class for storing the data we need
        NewsItem fileInfo = new NewsItem();
        fileInfo.setMd5(md5Hash);
        fileInfo.setSize(String.valueOf(remainBytes));
        fileInfo.setExtension(fileExtension);

        return fileInfo;
    }


    public static String copyToDownloads(String fromPath, String toFile) throws IOException{

        //Hidden folder named after the app in the public downloads directory
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator +  "." + App.getInstance().getResources().getString(R.string.app_name);
        final File copy = new File(dirPath, toFile);
        File folder = new File(dirPath);
        if (!folder.exists()) {
            folder.mkdir();
        }

        //Copy file to downloads folder
        try{
            InputStream in = new FileInputStream(fromPath);
            in.available();

            try{
                OutputStream out = new FileOutputStream(copy);

                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                in.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Copy errors are printed, not thrown, so this path is returned even when the copy failed
        // or is partial.
        return copy.getAbsolutePath();
    }

    public static byte[] readFileBytes(File file) throws IOException {
        // The buffer is sized to the file length at this moment, cast to int.
        byte[] buffer = new byte[(int) file.length()];
        byte[] tmpBuff = new byte[buffer.length];
        FileInputStream fis= new FileInputStream(file);
        try {

            int read = fis.read(buffer, 0, buffer.length);

            // One read may return fewer bytes than asked; the loop appends the rest at the first
            // unfilled index. For example, with length 10 and a first read of 6, remain is 4 and
            // the next bytes land from index 6.
            if (read < buffer.length) {
                int remain = buffer.length - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, buffer, buffer.length - remain, read);
                    remain -= read;
                }
            }
        }  catch (IOException e){
            throw e;
        } finally {
            fis.close();
        }

        return buffer;
    }


    /**
     * The dot is kept: "a.b.jpg" gives ".JPG". With no dot, lastIndexOf returns -1 and substring
     * throws.
     */
    public static String getFileExtension(String fileName){
        return fileName.substring(fileName.lastIndexOf(".")).toUpperCase();
    }

}
