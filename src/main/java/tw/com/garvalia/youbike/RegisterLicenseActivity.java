package tw.com.garvalia.youbike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * First registration step: the member terms. Accepting goes on to the phone number step,
 * declining goes back.
 */
public class RegisterLicenseActivity extends DetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_license);
		customTitle(R.string.register);
	}

	public void AcceptLicense(View v) {
		Intent intent = new Intent(this, RegisterTelActivity.class);
		startActivity(intent);
	}

	public void DeclineLicense(View v) {
		finish();
	}
}
