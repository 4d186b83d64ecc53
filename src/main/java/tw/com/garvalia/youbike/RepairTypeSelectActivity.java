/*
 * Screen offering three repair categories; each card opens RepairDetailActivity with a repairType
 * extra of "bike", "trunk" or "kiosk".
 */
package tw.com.garvalia.youbike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.Strings;

public class RepairTypeSelectActivity extends DetailActivity  {
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
		HLLog.v();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_type_select);
        customTitle(R.string.repair);

		// The cards differ only in the repairType they send; phone and station extras are copied
		// from this activity's own launching intent at click time.
		RelativeLayout lv1 = (RelativeLayout)findViewById(R.id.card_type_1);
		lv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RepairTypeSelectActivity.this,RepairDetailActivity.class);
				i.putExtra("repairType", "bike");
				// Phone and station number from the previous step are forwarded only when the
				// phone extra is non-empty; otherwise RepairDetailActivity receives just the type.
				if(Strings.isNotNullEmpty(getIntent().getStringExtra("phone"))){
					i.putExtra("phone", getIntent().getStringExtra("phone"));
					i.putExtra("sno", getIntent().getStringExtra("sno"));
				}
				startActivity(i);		
			}
		});
		RelativeLayout lv2 = (RelativeLayout)findViewById(R.id.card_type_2);
		lv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RepairTypeSelectActivity.this,RepairDetailActivity.class);
				
				// Same forwarding rule as the bike card; here the type is added after the copied
				// extras, which does not change the result.
				if(Strings.isNotNullEmpty(getIntent().getStringExtra("phone"))){
					i.putExtra("phone", getIntent().getStringExtra("phone"));
					i.putExtra("sno", getIntent().getStringExtra("sno"));
				}					
		
				i.putExtra("repairType", "trunk");
				startActivity(i);		
			}
		});
		RelativeLayout lv3 = (RelativeLayout)findViewById(R.id.card_type_3);
		lv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RepairTypeSelectActivity.this,RepairDetailActivity.class);
				
				if(Strings.isNotNullEmpty(getIntent().getStringExtra("phone"))){
					i.putExtra("phone", getIntent().getStringExtra("phone"));
					i.putExtra("sno", getIntent().getStringExtra("sno"));
				}	
				
				i.putExtra("repairType", "kiosk");
				startActivity(i);		
			}
		});


	}

	
	

}
