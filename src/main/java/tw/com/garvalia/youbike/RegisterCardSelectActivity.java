/*
 * Shows five card-type tiles during registration and forwards the details gathered on earlier
 * screens to RegisterCardNumberActivity, along with the chosen type. onCreate copies the incoming
 * extras once into a shared intent. Each tile's click handler then only adds a cardType string
 * before launching that intent. Pressing back asks for confirmation and, on OK, returns to
 * YouBikeMainActivity instead of stepping back one screen.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class RegisterCardSelectActivity extends DetailActivity {
	/**
	 * Built once in onCreate and reused by every tile listener, so the five copied extras are set
	 * a single time rather than on each tap.
	 */
	Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_new_list);

		customTitle(R.string.register);		

		// An extra missing from the incoming intent is copied as null rather than skipped, because
		// getStringExtra returns null for an absent key.
		intent = new Intent(this, RegisterCardNumberActivity.class);
		intent.putExtra("cn", getIntent().getStringExtra("cn"));
		intent.putExtra("phone", getIntent().getStringExtra("phone"));
		intent.putExtra("passwd", getIntent().getStringExtra("passwd"));
		intent.putExtra("mail", getIntent().getStringExtra("mail"));
		intent.putExtra("moption", getIntent().getStringExtra("moption"));

		RelativeLayout lv1 = (RelativeLayout) findViewById(R.id.card_type_1);
		lv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// putExtra replaces any cardType left by an earlier tap. For example, tapping tile
				// 2, coming back and tapping tile 4 launches with "4".
				intent.putExtra("cardType", "1");
				startActivity(intent);
			}
		});

		RelativeLayout lv2 = (RelativeLayout) findViewById(R.id.card_type_2);
		lv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent.putExtra("cardType", "2");
				startActivity(intent);
			}
		});

		RelativeLayout lv3 = (RelativeLayout) findViewById(R.id.card_type_3);
		lv3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent.putExtra("cardType", "3");
				startActivity(intent);
			}
		});

		RelativeLayout lv4 = (RelativeLayout) findViewById(R.id.card_type_4);
		lv4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent.putExtra("cardType", "4");
				startActivity(intent);
			}
		});

		RelativeLayout lv5 = (RelativeLayout) findViewById(R.id.card_type_5);
		lv5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent.putExtra("cardType", "5");
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		// Replaces the default back step with a dialog that cannot be dismissed by tapping
		// outside. Cancel has no listener and only closes the dialog. OK clears the activities
		// stacked above an existing YouBikeMainActivity and brings it forward, leaving the
		// registration screens.
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.msg_title); //設定訊息視窗的標題
		MyAlertDialog.setMessage(R.string.unregister); //設定顯示的訊息

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(getBaseContext(), YouBikeMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
				startActivity(intent);
			}
		};
		MyAlertDialog.setNegativeButton(R.string.cancel, null);
		MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
}
