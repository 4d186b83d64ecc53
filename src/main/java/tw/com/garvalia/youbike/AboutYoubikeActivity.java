/*
 * A fragment that sets the host's title, which requires a YouBikeMainActivity host, and inflates
 * the about_youbike layout. It also logs a fixed string after TWGCEncrypt and logs the TWGCDecrypt
 * result of that output.
 */
package tw.com.garvalia.youbike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsaro.TWGCcrypto.TWGCcrypto;

public class AboutYoubikeActivity extends Fragment
{	
	public int textSize = 13;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		((YouBikeMainActivity) getActivity()).customTitle(R.string.about_youbike);
		View v = inflater.inflate(R.layout.about_youbike, container, false);
		String str = "lagauche123456789";
		String enc_Str;
		new TWGCcrypto();
		
		enc_Str = TWGCcrypto.TWGCEncrypt(str);
		Log.d("ENC", enc_Str);
		Log.d("DEC", TWGCcrypto.TWGCDecrypt(enc_Str));
		
		return v;
	}
}
