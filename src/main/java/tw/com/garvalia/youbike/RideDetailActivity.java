/*
 * Shows a ride's image, preferring a drawable bundled in the app and downloading only when none
 * matches. The RideM passed under "ride" supplies the title and image URL; getNewFileName maps
 * that URL to a drawable name, and ServerPull fetches a bitmap in the background and sets it on
 * the same ImageView.
 */
package tw.com.garvalia.youbike;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.ImageHelper;
import tw.com.garvalia.youbike.model.RideM;

public class RideDetailActivity extends DetailActivity  {
 
	RideM ridem = new RideM();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ride_detail);
        // Precondition: the launching intent carries a RideM under "ride", since its title and URL
        // are read right away.
        ridem = (RideM) getIntent().getSerializableExtra("ride");
		customTitle(ridem.getTitle());
		
		final ImageView imageView = (ImageView)findViewById(R.id.ride_image);
		
		Resources resources = getResources();
		final int resourceId = resources.getIdentifier(
				getNewFileName(ridem.getUrl()), 
			    "drawable",
			    getPackageName());
		// getIdentifier returns 0 when no drawable has that name, which triggers the download.
		if(resourceId == 0) { 
			try{
				new ServerPull().execute(ridem.getUrl());
			}catch (Exception e){
				e.printStackTrace();
			}
		}else { 
			try{
				imageView.setImageResource(resourceId);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	public String getNewFileName(String url){
		String str = "";
		String[] parts = url.split("/");
		for(int i=0;i<parts.length;i++){
			if(i >= 3){
				if(i == (parts.length-1)){
					int pos = parts[i].indexOf(".");
					str += pos < 0 ? parts[i] : parts[i].substring(0, pos);
					break;
				}
				str += parts[i];
				if(i < (parts.length-1)){
					str += "_";
				}
			}
		}
		return str.toLowerCase(); 
	}	

	private class ServerPull extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... url) {
		    Bitmap bitmap = null;
			try {
				ImageHelper sq = new ImageHelper(url[0]);
				HLLog.v(url[0]);
				// Tries 768 first and falls back to 512 when that yields null; any exception
				// leaves the result null.
				bitmap = sq.getSaveBitmapFile(768);
				if (bitmap == null) {
					bitmap = sq.getSaveBitmapFile(512);
				}
	        } catch (Exception e) {
	            e.printStackTrace();
			}
	        return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap params) {
			HLLog.v(params == null? "params is null" : "not null");
			// A null bitmap leaves whatever the image view already shows.
			if(params == null || RideDetailActivity.this == null){
				return;
			}
			ImageView imageView = (ImageView)findViewById(R.id.ride_image);
			imageView.setImageBitmap(params);       		
		}
	}
}
