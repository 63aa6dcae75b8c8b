/*
 * Downloads JSON over HTTP GET with unbounded retries and parses it, either through a versioned
 * file cache in the app's files directory or fully in memory. Each request appends a time56 query
 * parameter holding the current time, installs a fresh CookieManager as the process-wide default
 * cookie handler, and waits 5 seconds after a failure before trying again. Download progress goes
 * as a percentage under "progress" in a Bundle to whichever static activity receivers are
 * non-null.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.evrozo.app.MainActivity;
import com.evrozo.app.home.AnimeDetailActivity;
import com.evrozo.app.home.CharacterInformationActivity;
import com.evrozo.app.home.ReadMangaActivity;
import com.evrozo.app.home.ReviewDetailActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {

	@SuppressWarnings({ "unused", "deprecation" })
	public static JSONObject loadCachedJson(Context context, String url, String key, String version) throws IOException, JSONException, NoSuchAlgorithmException{
		
		// The cache file is named by the MD5 hex of key, while the preference stored under that
		// same key holds the version last parsed successfully.
		String name=AppUtils.md5(key);
		String saved = PrefsUtils.getString(context, key);
		String filedir = context.getFilesDir()+File.separator+name;	
		File file = new File(filedir);
		// A download happens when the requested version differs from the stored one or the cache
		// file is missing; otherwise the existing file is read.
		if(!version.equals(saved)||!file.exists()){
			
			boolean response = false;
			// retry until the file has been downloaded completely
			while(response==false){
				try {
					// Each attempt adds its own time56 parameter to the given url.
					String address;
					// A URL that already has a query gets "&time56=" plus the millis, any other
					// gets "?time56=", so a URL ending in "?x=1" ends in "?x=1&time56=" and the
					// time.
					if(url.contains("?")){
						address=url+"&time56="+String.valueOf(System.currentTimeMillis());
					}else{
						address=url+"?time56="+String.valueOf(System.currentTimeMillis());
					}
					URL u=new URL(address);
					URLConnection c=u.openConnection();
					CookieManager cookieManager = new CookieManager();
					HttpURLConnection conn = ((HttpURLConnection)c);
					conn.setUseCaches(true);
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					CookieHandler.getDefault();
					// Each attempt installs a new empty CookieManager as the default handler, so
					// cookies gathered by earlier requests are not kept in it.
					CookieHandler.setDefault(cookieManager);
					conn.connect();
					InputStream in = conn.getInputStream();

					// FileOutputStream truncates the file, so a retry after a partial download
					// starts again from an empty file.
					OutputStream out = new FileOutputStream(filedir);
					byte buffer[] = new byte[1024];
					long total = 0;
		            int count ;
		            int length = conn.getContentLength();

					while ((count = in.read(buffer)) != -1) {
						total += count;
						if(MainActivity.resultReceiver!=null){
				            Bundle progressBundle = new Bundle();
				            // The percentage is bytes read so far over the Content-Length header;
				            // for example 512 of 2048 bytes sends 25.
				            progressBundle.putInt("progress", (int) (total * 100 / length));
				            MainActivity.resultReceiver.send(567, progressBundle);
						}
		            	out.write(buffer, 0, count);
		            }
					response = true;
					in.close();
					out.flush();       
					out.close();
					break;
				} catch (Exception e) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException er) {
						er.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		}
		
		if(MainActivity.resultReceiver!=null){
            Bundle progressBundle = new Bundle();
            // 101 is sent after the loop whether the file was downloaded or already cached, so
            // receivers get it on both paths.
            progressBundle.putInt("progress", 101);
            MainActivity.resultReceiver.send(567, progressBundle);
		}
		InputStream streams = new FileInputStream(filedir);
		String content = StreamReader.readString(streams);
		
		JSONObject json=new JSONObject(content);
		// The version is stored only after parsing succeeds, so after a failed parse of a new
		// version the next call downloads it again.
		PrefsUtils.putString(context, key, version);
		return json;
	}
	
	/**
	 * Same retry scheme as loadCachedJson, but kept in memory, and a body that is no JSON ends it
	 * with its JSONException. Progress goes with code 678 to each
	 * of the four activity receivers that is set. The time parameter is added once, before the
	 * loop.
	 */
	public static JSONObject fetchJson(String url) throws IOException, JSONException{
		if(url.contains("?")){
			url=url+"&time56="+String.valueOf(System.currentTimeMillis());
		}else{
			url=url+"?time56="+String.valueOf(System.currentTimeMillis());
		}
		// retry until the response has been read; a body that is no JSON is thrown at once
		while(true){
			try {
	
				URL u=new URL(url);
				URLConnection c=u.openConnection();
				CookieManager cookieManager = new CookieManager();
				HttpURLConnection conn = ((HttpURLConnection)c);
				conn.setUseCaches(true);
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				CookieHandler.getDefault();
				CookieHandler.setDefault(cookieManager);
				conn.connect();
				InputStream in = conn.getInputStream();


				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				long total = 0;
	            int count ;
	            int length = conn.getContentLength();
				while ((count = in.read(buffer)) != -1) {
					total += count;
					if(AnimeDetailActivity.progressReceiver!=null){
			            Bundle progressBundle = new Bundle();
			            progressBundle.putInt("progress", (int) (total * 100 / length));
			            AnimeDetailActivity.progressReceiver.send(678, progressBundle);
					}
					if(ReadMangaActivity.resultReceiver!=null){
			            Bundle progressBundle = new Bundle();
			            progressBundle.putInt("progress", (int) (total * 100 / length));
			            ReadMangaActivity.resultReceiver.send(678, progressBundle);
					}
					if(CharacterInformationActivity.progressReceiver!=null){
			            Bundle progressBundle = new Bundle();
			            progressBundle.putInt("progress", (int) (total * 100 / length));
						CharacterInformationActivity.progressReceiver.send(678, progressBundle);
					}
					if(ReviewDetailActivity.progressReceiver!=null){
			            Bundle progressBundle = new Bundle();
			            progressBundle.putInt("progress", (int) (total * 100 / length));
						ReviewDetailActivity.progressReceiver.send(678, progressBundle);
					}
	            	out.write(buffer, 0, count);
	            }
				in.close();
				out.flush();       
				// The buffered bytes are wrapped in a new stream so StreamReader.readString
				// decodes them the same way as a cached file.
				final InputStream data = new ByteArrayInputStream(out.toByteArray());
				out.close();
				String result = StreamReader.readString(data);

				return new JSONObject(result);
			} catch (JSONException e) {
				throw e;
			} catch (Exception e) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException er) {
					er.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}
	
}
