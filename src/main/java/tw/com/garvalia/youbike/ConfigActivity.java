/*
 * Builds two groups of city checkboxes from the shared city list in YouBikeMainActivity: one group
 * for news and one for push notifications. Each checkbox writes its state onto its own city's JSON
 * object, under "checked" for news and "p_checked" for push. Those shared objects carry the
 * selection from the view to FinishUpdate. The view must therefore be built first. FinishUpdate
 * then reads the flags back, joins the ticked cities into the "news_city" and "push_city"
 * preference files, replaces this screen with the news list and calls regPush.
 */
package tw.com.garvalia.youbike;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class ConfigActivity extends Fragment implements YouBikeConstantM{

    AlertDialogManager alert = new AlertDialogManager();
    SessionManager sm;

    CheckBox[] check;

    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        HLLog.v();
        super.onCreate(savedInstanceState);
        final View v = inflater.inflate(R.layout.config, container, false);
        context = v.getContext();
        ((YouBikeMainActivity)getActivity()).customTitle(R.string.config);

        sm = new SessionManager(context);

        // Tapping this row is the only route to FinishUpdate, so checkbox changes live only on the
        // shared JSON objects until it is tapped.
        LinearLayout upLayout = (LinearLayout)   v.findViewById(R.id.update_member);
        upLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FinishUpdate();
            }
        });

        
        
        // 處理地區清單
        SharedPreferences settings = this.getActivity().getSharedPreferences("news_city", Context.MODE_PRIVATE);
        // Holds the comma-separated "loc" codes that FinishUpdate saved; an empty value (nothing
        // saved, or saved with no city ticked) ticks every box below.
        String city = settings.getString("list","");
        
        LinearLayout cblist = (LinearLayout)v.findViewById(R.id.cblist);
        // Each entry needs "city" (label) and "loc" (code) strings; an entry lacking either throws
        // JSONException, which is logged, and that entry gets no checkbox.
        for ( int z = 0 ; z < YouBikeMainActivity.city_list.length() ; z ++){
            try {
                // getJSONObject returns the array's own object, so flags put on it here and in the
                // listener are what FinishUpdate reads later.
                final JSONObject obj = YouBikeMainActivity.city_list.getJSONObject(z);

                // The match is a substring test on the stored list: with a stored "a,b", a city
                // whose loc is "b" starts ticked and one whose loc is "c" does not.
                CheckBox cb = new CheckBox(getActivity());
                cb.setText(obj.getString("city"));

                // 判斷是否選取
                if (city.equals("") || city.indexOf(obj.getString("loc")) >= 0){
                	// 加入選取屬性
                	cb.setChecked(true);
                	try{obj.remove("checked");}catch(Exception e){}
                	try {
                        obj.put("checked", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                	// 移除選取屬性
                	try{obj.remove("checked");}catch(Exception e){}
    				try {
                        obj.put("checked", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                // The listener is attached after setChecked, so the initial tick does not reach
                // it; that is why both branches above set the flag themselves.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if ( isChecked ) {
                        	try{obj.remove("checked");}catch(Exception e){}
                            try {
                                obj.put("checked", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                        	try{obj.remove("checked");}catch(Exception e){}
                            try {
                                obj.put("checked", false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                
                // Inserting at childCount - 1 keeps the layout's last declared child at the end:
                // [L] becomes [cb1, L], then [cb1, cb2, L], so rows keep list order.
                cblist.addView(cb,cblist.getChildCount() - 1 );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            
        }

        // Heading for the push group, placed with the same insert-before-last rule so it follows
        // the news checkboxes.
        TextView txt2 = new TextView(new ContextThemeWrapper(this.getActivity(), R.style.text_title_bg), null, 0);
        txt2.setText(R.string.push_news);
        cblist.addView(txt2,cblist.getChildCount() - 1 );
        
        // If reading the push preferences throws, city still holds the news list, so the push
        // boxes are pre-ticked from the news selection.
        try{
            settings = this.getActivity().getSharedPreferences("push_city", Context.MODE_PRIVATE);
            city = settings.getString("list","");
        }catch(Exception e){}
        
        for ( int z = 0 ; z < YouBikeMainActivity.city_list.length() ; z ++){
            try {
                // Same scheme as the news loop but flagged "p_checked", so both selections sit
                // side by side on one shared object.
                final JSONObject obj = YouBikeMainActivity.city_list.getJSONObject(z);

                CheckBox cb = new CheckBox(getActivity());
                cb.setText(obj.getString("city"));

                // 判斷是否選取
                if (city.equals("") || city.indexOf(obj.getString("loc")) >= 0){
                	// 加入選取屬性
                	cb.setChecked(true);
                	try{obj.remove("p_checked");}catch(Exception e){}
                	try {
                        obj.put("p_checked", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                	// 移除選取屬性
                	try{obj.remove("p_checked");}catch(Exception e){}
    				try {
                        obj.put("p_checked", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if ( isChecked ) {
                        	try{obj.remove("p_checked");}catch(Exception e){}
                            try {
                                obj.put("p_checked", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                        	try{obj.remove("p_checked");}catch(Exception e){}
                            try {
                                obj.put("p_checked", false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                
                cblist.addView(cb,cblist.getChildCount() - 1 );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        
        
        return v;
    }
    
    
    /**
     * Writes two parallel comma-separated strings per group, "list" with loc codes and "listName"
     * with city names, in city-list order.
     */
    public void FinishUpdate(){
        HLLog.v();
        
        String list = "";
        String listName = "";
        for ( int z = 0 ; z < YouBikeMainActivity.city_list.length() ; z ++){
            try {
                final JSONObject obj = YouBikeMainActivity.city_list.getJSONObject(z);
                // getBoolean throws if the flag was never set for this entry; the catch logs it
                // and the city is left out.
                if (obj.getBoolean("checked")){
                	// A comma is added only once list is non-empty, so ticking cities a and c out
                	// of a, b, c gives "a,c" with no leading or trailing comma.
                	if (!list.equals("")){
                	    list += ",";
                	    listName += ",";
                	}
                	list += obj.getString("loc");
                	listName += obj.getString("city");
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
        }
        
        SharedPreferences settings = this.getActivity().getSharedPreferences("news_city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("list", list);
        editor.putString("listName", listName);
        editor.commit();


        list = "";
        listName = "";
        for ( int z = 0 ; z < YouBikeMainActivity.city_list.length() ; z ++){
            try {
                final JSONObject obj = YouBikeMainActivity.city_list.getJSONObject(z);
                if (obj.getBoolean("p_checked")){
                	if (!list.equals("")){
                	    list += ",";
                	    listName += ",";
                	}
                	list += obj.getString("loc");
                	listName += obj.getString("city");
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
        }
        
        settings = this.getActivity().getSharedPreferences("push_city", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("list", list);
        editor.putString("listName", listName);
        // commit writes before returning, so both preference files are stored before the screen is
        // swapped.
        editor.commit();
        
    	Toast.makeText(this.getActivity(), R.string.finish,Toast.LENGTH_SHORT).show();

    	// Replaces this fragment with the news list in content_frame; regPush runs last, after
    	// both preference files are written.
    	this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NewsListActivity()).commit();
    	
    	((YouBikeMainActivity)this.getActivity()).regPush();
    	
    }
}
