/*
 * Shows five card-kind rows and opens the card-number screen for the row tapped. Each row's
 * listener starts CardNumberActivity with "cardType" set to "1" through "5". It also copies a
 * non-empty "phone" extra from this screen's intent, so a number passed in here decides which
 * phone the card is bound to. Without that extra, the number screen falls back to the session
 * account.
 */
package tw.com.garvalia.youbike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.Strings;

public class CardSelectActivity extends DetailActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HLLog.v();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_new_list);
		customTitle(R.string.card_manage);

		// Add Card Type Button
		RelativeLayout lv1 = (RelativeLayout) findViewById(R.id.card_type_1);
		// The phone extra is read when the row is tapped, not when the screen is created. Adding
		// it before or after cardType makes no difference to the intent.
		lv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardSelectActivity.this,
						CardNumberActivity.class);
				// Kind "1" is the only kind that makes CardNumberActivity show its separate
				// new_card_number_a field.
				intent.putExtra("cardType", "1");
				if (Strings.isNotNullEmpty(getIntent().getStringExtra(
						"phone"))) {
					intent.putExtra("phone",
							getIntent().getStringExtra("phone"));
				}
				startActivity(intent);
			}
		});

		RelativeLayout lv2 = (RelativeLayout) findViewById(R.id.card_type_2);
		lv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardSelectActivity.this,
						CardNumberActivity.class);
				if (Strings.isNotNullEmpty(getIntent().getStringExtra(
						"phone"))) {
					intent.putExtra("phone",
							getIntent().getStringExtra("phone"));
				}
				intent.putExtra("cardType", "2");
				startActivity(intent);
			}
		});

		RelativeLayout lv3 = (RelativeLayout) findViewById(R.id.card_type_3);
		lv3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardSelectActivity.this,
						CardNumberActivity.class);
				if (Strings.isNotNullEmpty(getIntent().getStringExtra(
						"phone"))) {
					intent.putExtra("phone",
							getIntent().getStringExtra("phone"));
				}
				intent.putExtra("cardType", "3");
				startActivity(intent);
			}
		});

		// CardNumberActivity sends kinds 4 and 5 to the server with the same kind code "4", but
		// shows a different card picture for each.
		RelativeLayout lv4 = (RelativeLayout) findViewById(R.id.card_type_4);
		lv4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardSelectActivity.this,
						CardNumberActivity.class);
				if (Strings.isNotNullEmpty(getIntent().getStringExtra(
						"phone"))) {
					intent.putExtra("phone",
							getIntent().getStringExtra("phone"));
				}
				intent.putExtra("cardType", "4");
				startActivity(intent);
			}
		});

		RelativeLayout lv5 = (RelativeLayout) findViewById(R.id.card_type_5);
		lv5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardSelectActivity.this,
						CardNumberActivity.class);
				if (Strings.isNotNullEmpty(getIntent().getStringExtra(
						"phone"))) {
					intent.putExtra("phone",
							getIntent().getStringExtra("phone"));
				}
				intent.putExtra("cardType", "5");
				startActivity(intent);
			}
		});

	}
}
