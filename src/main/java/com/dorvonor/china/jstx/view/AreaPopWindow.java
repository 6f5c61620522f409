/*
 * Shows a popup with four tabs that walks the user from province to city to district to room. Each
 * level's entries come from one server call keyed by the parent id and are cached per parent. Item
 * clicks in the shared list are routed by currentPos, which holds the active tab. A pick saves
 * that level into a model and clears the levels below, then shows the cached child list or
 * requests it. The popup finishes when a room is picked, when a district has no rooms, or when the
 * optional confirm button is pressed. It then hands the chosen models to ReturnResult and may
 * snapshot the lists so the next opening starts from the last choice.
 */
package com.dorvonor.china.jstx.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AddressAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup listens to clicks on the four tabs and the confirm button itself, while the close
 * icon, the top strip and the list get their own listeners in initView.
 */
public class AreaPopWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View view;
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_district;
    private TextView tv_room;
    private TextView tv_sure;

    private ImageView img_close;
    private View pos_line;
    private TranslateAnimation animation;
    private ListView content_listview;
    private AddressAdapter addressAdapter;
    /**
     * The four lists back the one shared adapter; exactly one of them is displayed at a time,
     * switched through changeData.
     */
    private ArrayList<AddressModel> provinceList = new ArrayList<>();
    private ArrayList<AddressModel> cityList = new ArrayList<>();
    private ArrayList<AddressModel> districtList = new ArrayList<>();
    private ArrayList<AddressModel> roomList = new ArrayList<>();

    // 上一次选择的信息
    private ArrayList<AddressModel> lsProvinceList = new ArrayList<>();
    /**
     * The close and top-strip handlers test whether this snapshot list is empty to decide whether
     * a full selection has been saved yet.
     */
    private ArrayList<AddressModel> lsCityList = new ArrayList<>();
    private ArrayList<AddressModel> lsDistrictList = new ArrayList<>();
    private ArrayList<AddressModel> lsRoomList = new ArrayList<>();

    /**
     * These names and ids are copied by setLastData; setInitAddress reads only the names back, to
     * label the tabs.
     */
    private String lsProvinceName, lsCityName, lsDistrictName, lsRoomName;
    private String lsProvinceId, lsCityId, lsDistrictId, lsRoomId;

    //HashMap存放数据
    private HashMap<String, ArrayList<AddressModel>> cityMap = new HashMap<>();
    /**
     * Caches keyed by parent id hold the child list for that parent, so revisiting a parent needs
     * no new request; an empty cached list under roomMap means the district has no rooms.
     */
    private HashMap<String, ArrayList<AddressModel>> districtMap = new HashMap<>();
    private HashMap<String, ArrayList<AddressModel>> roomMap = new HashMap<>();

    /**
     * One quarter of the screen width in pixels, both the width of each tab and the step the
     * underline moves per tab.
     */
    private int underLineWidth;

    /**
     * 0 to 3 name the province, city, district and room tabs; 4 is set after a room is picked and
     * matches no case in the item handler, so list clicks do nothing until a tab is clicked.
     */
    private int currentPos = 0;
    /**
     * Starting tab of the last underline move; -1 means no move has happened yet.
     */
    private int prePos = -1;

    /**
     * These four objects are kept for the whole life of the popup and overwritten through
     * saveValue and clean; getValue puts these same instances into the result list.
     */
    private AddressModel provinceModel = new AddressModel();
    private AddressModel cityModel = new AddressModel();
    private AddressModel districtModel = new AddressModel();
    private AddressModel roomModel = new AddressModel();
    private ReturnResult result;
    /**
     * When true, the root list gets an extra first entry, and picking it finishes at once with
     * only the province level set.
     */
    private boolean showNational = false;


    /**
     * initPop runs before result is set, but its root request is asynchronous and its response is
     * handled later on the UI thread, so the fields are set by then; this form leaves showNational
     * false.
     */
    public AreaPopWindow(Context context, int width, int height, boolean show, ReturnResult result) {
        super(width, height);
        this.context = context;
        initPop();
        showSureButton(show);
        this.result = result;

    }

    /**
     * showNational is assigned after initPop has started the root request; the extra first entry
     * is added only when that response is parsed, so it still takes effect.
     */
    public AreaPopWindow(Context context, int width, int height, boolean show, boolean national, ReturnResult result) {
        super(width, height);
        this.context = context;
        initPop();
        showSureButton(show);
        this.showNational = national;
        this.result = result;

    }

    /**
     * Receives the chosen levels in order from province to room, leaving out any level whose id is
     * empty.
     */
    public interface ReturnResult {
        void getResult(ArrayList<AddressModel> values);
    }

    /**
     * The views must be bound in initView before initTextView sizes them and setInitAddress fills
     * them.
     */
    public void initPop() {
        initView();
        initTextView();
        setTouchable(true);
        setOutsideTouchable(true);

        setInitAddress();
    }

    /**
     * Reads the default display width in pixels through the WindowManager; for example 1080 gives
     * a tab width of 270.
     */
    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Inflates the layout, binds the views and installs the click handlers; the adapter starts on
     * provinceList, which is empty until the root response arrives.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_area_select, null);
        setContentView(view);
        underLineWidth = getWindowWidth() / 4;

        tv_province = (TextView) view.findViewById(R.id.tv_province);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_district = (TextView) view.findViewById(R.id.tv_district);
        tv_room = (TextView) view.findViewById(R.id.tv_room);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);

        img_close = (ImageView) view.findViewById(R.id.img_close);
        // If no full selection has been saved yet, the popup is first put back on the province tab
        // so it opens there next time, then dismissed.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lsCityList.size() == 0) {
                    onClick(tv_province);
                }
                dismiss();
            }
        });
        // Tapping the top strip closes the popup with the same rule as the close icon.
        view.findViewById(R.id.linear_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lsCityList.size() == 0) {
                    onClick(tv_province);
                }
                dismiss();
            }
        });
        pos_line = view.findViewById(R.id.pos_line);


        content_listview = (ListView) view.findViewById(R.id.content_listview);
        addressAdapter = new AddressAdapter(context, provinceList);
        content_listview.setAdapter(addressAdapter);
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_district.setOnClickListener(this);
        tv_room.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        // Each case saves the clicked entry, clears the lower levels, moves to the next tab and
        // shows its list from the cache or starts a request; the position checks skip clicks
        // outside the displayed list.
        content_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentPos decides which list the clicked position indexes into, so it must
                // always match the list handed to the adapter.
                switch (currentPos) {
                    case 0:
                        if (provinceList != null && position < provinceList.size()) {
                            AddressModel provinceModel = provinceList.get(position);
                            // Only applies when showNational is on; position 0 is then the extra
                            // entry added to the root list, which ends the selection with only the
                            // province set.
                            if (showNational && position == 0) {
                                AreaPopWindow.this.provinceModel.saveValue(provinceModel);
                                AreaPopWindow.this.cityModel.clean();
                                AreaPopWindow.this.districtModel.clean();
                                AreaPopWindow.this.roomModel.clean();
                                if (result != null) {
                                    result.getResult(getValue());
                                }
                                dismiss();
                            } else {
                                tv_province.setVisibility(View.VISIBLE);
                                tv_city.setVisibility(View.VISIBLE);
                                tv_district.setVisibility(View.INVISIBLE);
                                tv_room.setVisibility(View.INVISIBLE);
                                tv_province.setText(provinceModel.getName());

                                tv_city.setText("请选择");

                                String itemProvinceId = provinceModel.getId();
                                AreaPopWindow.this.provinceModel.saveValue(provinceModel);
                                AreaPopWindow.this.cityModel.clean();
                                AreaPopWindow.this.districtModel.clean();
                                AreaPopWindow.this.roomModel.clean();
                                prePos = currentPos;
                                currentPos = 1;
                                setViewSelect(false, true, false, false);
                                spiderUnderLine(prePos, currentPos);

                                // On a cache miss the city list is emptied and shown at once, so
                                // no stale cities from another province stay visible while
                                // loadAddress runs.
                                ArrayList<AddressModel> cityModels = cityMap.get(itemProvinceId);
                                if (cityModels == null) {
                                    cityList.clear();
                                    addressAdapter.changeData(cityList, tv_city.getText().toString());
                                    loadAddress(itemProvinceId);
                                } else {
                                    cityList.clear();
                                    cityList.addAll(cityModels);
                                    addressAdapter.changeData(cityList, tv_city.getText().toString());
                                }
                            }
                        }
                        break;
                    case 1:
                        if (cityList != null && position < cityList.size()) {
                            tv_province.setVisibility(View.VISIBLE);
                            tv_city.setVisibility(View.VISIBLE);
                            tv_district.setVisibility(View.VISIBLE);
                            tv_room.setVisibility(View.INVISIBLE);

                            AddressModel cityModel = cityList.get(position);
                            tv_city.setText(cityModel.getName());
                            tv_district.setText("请选择");

                            String itemCityId = cityModel.getId();
                            AreaPopWindow.this.cityModel.saveValue(cityModel);
                            AreaPopWindow.this.districtModel.clean();
                            AreaPopWindow.this.roomModel.clean();

                            prePos = currentPos;
                            currentPos = 2;

                            setViewSelect(false, false, true, false);
                            spiderUnderLine(prePos, currentPos);

                            // Same cache-or-request pattern as the city level, keyed by the picked
                            // city's id.
                            ArrayList<AddressModel> districtModels = districtMap.get(itemCityId);
                            if (districtModels == null) {
                                districtList.clear();
                                addressAdapter.changeData(districtList, tv_district.getText().toString());
                                loadAddress(itemCityId);
                            } else {
                                districtList.clear();
                                districtList.addAll(districtModels);

                                addressAdapter.changeData(districtList, tv_district.getText().toString());
                            }
                        }
                        break;
                    case 2:
                        if (districtList != null && position < districtList.size()) {
                            tv_province.setVisibility(View.VISIBLE);
                            tv_city.setVisibility(View.VISIBLE);
                            tv_district.setVisibility(View.VISIBLE);
                            tv_room.setVisibility(View.VISIBLE);

                            AddressModel districtModel = districtList.get(position);
                            String itemDistrictId = districtModel.getId();
                            tv_district.setText(districtModel.getName());

                            // The tab and underline are not moved here; they move only once a
                            // non-empty room list is known, either from this cache or in the level
                            // 4 response.
                            ArrayList<AddressModel> roomModels = roomMap.get(itemDistrictId);

                            AreaPopWindow.this.districtModel.saveValue(districtModel);
                            AreaPopWindow.this.roomModel.clean();

                            prePos = currentPos;
                            currentPos = 3;

                            // While this request is pending the adapter still shows the districts
                            // even though currentPos is already 3; a failed request sets
                            // currentPos back to 2 in backToPreviousTab.
                            if (roomModels == null) {
                                loadAddress(itemDistrictId);
                            } else {
                                // An empty cached list marks a district with no rooms, so the
                                // selection ends at the district level.
                                if (roomModels.size() == 0) {
                                    if (result != null) {
                                        result.getResult(getValue());
                                    }
                                    dismiss();
                                } else {
                                    roomList.clear();
                                    tv_room.setText("请选择");
                                    roomList.addAll(roomModels);

                                    addressAdapter.changeData(roomList, tv_room.getText().toString());
                                    setViewSelect(false, false, false, true);
                                    spiderUnderLine(prePos, currentPos);
                                }
                            }
                        }
                        break;
                    case 3:
                        // A room pick completes the selection: the choice is snapshotted by
                        // setLastData before the result is sent and the popup closes.
                        if (roomList != null && position < roomList.size()) {
                            AddressModel model = roomList.get(position);
                            tv_room.setText(model.getName());

                            AreaPopWindow.this.roomModel.saveValue(model);

                            prePos = currentPos;
                            // 4 falls outside every case above, so further list clicks are ignored
                            // until a tab click resets currentPos.
                            currentPos = 4;

                            setLastData();

                            if (result != null) {
                                result.getResult(getValue());
                            }
                            dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Requests the children of pid and handles the reply on the UI thread; the level field of the
     * returned entries, not the caller, decides which list and cache the reply fills.
     */
    private void loadAddress(final String pid) {
        final OkHttpClient mOkHttpClient = new OkHttpClient();
        // An empty pid asks for the top level, which setInitAddress uses to load the provinces.
        String url = SysConstants.SERVER1 + "/app/customer/getArea.htk?pid=" + pid;
        Request request = new Request.Builder().url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        // The call is asynchronous; both callbacks run on an OkHttp thread and post their work
        // through runOnUiThread, which requires context to be an Activity, otherwise the cast
        // throws ClassCastException.
        call.enqueue(new Callback() {
            // A failed request goes back to the tab whose pick started it, if that pick is still
            // the current one.
            @Override
            public void onFailure(Call call, IOException e) {
                // The pid is passed on so that a stale failure for a parent that is no longer
                // selected changes nothing.
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backToPreviousTab(pid);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread, and only parsing and view updates are
                // posted to the UI thread.
                if (context != null) {
                    final String value = response.body().string();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                JSONArray addressArray = jsonObject.optJSONArray("data");
                                ArrayList<AddressModel> list = new ArrayList<>();
                                // A reply without a data array changes nothing at all; the popup
                                // stays where it is.
                                if (addressArray != null) {
                                    int length = addressArray.length();
                                    // Stays -1 only when the array is empty, because each entry
                                    // overwrites it; optInt gives 0 for an entry without a level,
                                    // and 0 matches no branch below.
                                    int level = -1;
                                    for (int i = 0; i < length; i++) {
                                        JSONObject addressObject = addressArray.getJSONObject(i);
                                        // Only the last entry's level is kept after the loop, so
                                        // every entry in one reply is treated as belonging to the
                                        // same level.
                                        level = addressObject.optInt("level");
                                        AddressModel addressModel = new AddressModel();
                                        addressModel.setId(addressObject.optString("id"));
                                        addressModel.setParentId(addressObject.optString("parentId"));
                                        addressModel.setShortName(addressObject.optString("shortName"));
                                        addressModel.setName(addressObject.optString("name"));
                                        addressModel.setLatitude(addressObject.optString("latitude"));
                                        addressModel.setLongitude(addressObject.optString("longitude"));
                                        list.add(addressModel);
                                    }
                                    // Level 1 is the province list; its cache is the list itself,
                                    // with no map.
                                    if (level == 1) {
                                        provinceList.clear();
                                        // The extra entry is inserted before the server entries,
                                        // so it sits at position 0, the position the item handler
                                        // tests for.
                                        if (showNational) {
                                            AddressModel addressModel = new AddressModel();
                                            addressModel.setName("全国");
                                            addressModel.setId("1");
                                            provinceList.add(addressModel);
                                        }
                                        provinceList.addAll(list);
                                        addressAdapter.changeData(provinceList, tv_province.getText().toString());
                                    } else if (level == 2) {
                                        // A city reply is shown only if its province is still the
                                        // selected one; for example, if provinces A then B are
                                        // picked quickly and A's reply comes last, A's cities are
                                        // cached under A but not shown.
                                        if (TextUtils.equals(pid, AreaPopWindow.this.provinceModel.getId())) {
                                            cityList.clear();
                                            cityList.addAll(list);
                                            addressAdapter.changeData(cityList, tv_city.getText().toString());
                                        }

                                        // The cache is keyed by the pid that was requested, and the
                                        // list is shown only while that province is still selected.
                                        // The district and room maps below are keyed by the
                                        // selection current when the response arrives.
                                        cityMap.put(pid, list);
                                    } else if (level == 3) {
                                        // Unlike the city level, district and room replies are not
                                        // compared with the current selection before being shown.
                                        districtList.clear();
                                        districtList.addAll(list);
                                        addressAdapter.changeData(districtList, tv_district.getText().toString());

                                        // Cached under the city selected when the reply arrives,
                                        // which is the pid requested only if the user has not
                                        // picked another city meanwhile.
                                        districtMap.put(AreaPopWindow.this.cityModel.getId(), list);
                                    } else if (level == 4) {
                                        roomList.clear();
                                        roomList.addAll(list);
                                        tv_room.setText("请选择");
                                        addressAdapter.changeData(roomList, tv_room.getText().toString());
                                        setViewSelect(false, false, false, true);
                                        spiderUnderLine(prePos, currentPos);
                                        // This branch moves the tab and underline, which case 2 of
                                        // the item handler deferred until rooms were known to
                                        // exist.
                                        roomMap.put(AreaPopWindow.this.districtModel.getId(), list);
                                    } else if (level == -1) {
                                        roomModel.clean();
                                        roomList.clear();
                                        roomMap.put(AreaPopWindow.this.districtModel.getId(), list);

                                        setLastData();

                                        if (result != null) {
                                            result.getResult(getValue());
                                        }
                                        dismiss();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the UI thread after a failed request; the selected-id checks ignore failures for a
     * parent that is no longer current.
     */
    private void backToPreviousTab(String pid) {
        if (currentPos == 1 && TextUtils.equals(pid, provinceModel.getId())) {
            onClick(tv_province);
        } else if (currentPos == 2 && TextUtils.equals(pid, cityModel.getId())) {
            onClick(tv_city);
        } else if (currentPos == 3 && TextUtils.equals(pid, districtModel.getId())) {
            // No tab switch is needed here because the district list and tab are still shown; only
            // currentPos has to return to the district level.
            currentPos = 2;
        }
    }

    /**
     * Restores the last finished selection if one was snapshotted, otherwise requests the province
     * list.
     */
    private void setInitAddress() {
        // On a new instance these snapshot lists are always empty, so the popup starts by loading
        // the root level.
        if (lsProvinceList.size() == 0 || lsCityList.size() == 0 || lsDistrictList.size() == 0) {
            loadAddress("");
        } else {
            tv_province.setText(lsProvinceName);
            tv_city.setText(lsCityName);
            tv_district.setText(lsDistrictName);
            tv_room.setText(lsRoomName);

            provinceList.clear();
            cityList.clear();
            districtList.clear();

            provinceList.addAll(lsProvinceList);
            cityList.addAll(lsCityList);
            districtList.addAll(lsDistrictList);

            // An empty room snapshot means the last selection ended at a district, so the district
            // tab is reopened; otherwise the room tab is.
            if (lsRoomList.size() == 0) {
                setViewSelect(false, false, true, false);
                tv_province.setVisibility(View.VISIBLE);
                tv_city.setVisibility(View.VISIBLE);
                tv_district.setVisibility(View.VISIBLE);
                tv_room.setVisibility(View.INVISIBLE);

                addressAdapter.changeData(districtList, tv_district.getText().toString());
                currentPos = 2;
            } else {
                setViewSelect(false, false, false, true);
                tv_province.setVisibility(View.VISIBLE);
                tv_city.setVisibility(View.VISIBLE);
                tv_district.setVisibility(View.VISIBLE);
                tv_room.setVisibility(View.VISIBLE);
                roomList.addAll(lsRoomList);
                addressAdapter.changeData(roomList, tv_room.getText().toString());
                currentPos = 3;
            }

            // The underline is moved in from the tab to the left of the restored one; for example,
            // the room tab at 270 pixels per tab slides from 540 to 810.
            spiderUnderLine(currentPos - 1, currentPos);
        }
    }

    /**
     * Snapshots the current models and the four lists so setInitAddress can restore them; both
     * finishing paths in the item handler and the level -1 reply call it before sending the
     * result.
     */
    private void setLastData() {
        lsProvinceName = provinceModel.getName();
        lsProvinceId = provinceModel.getId();
        lsCityName = cityModel.getName();
        lsCityId = cityModel.getId();
        lsDistrictName = districtModel.getName();
        lsDistrictId = districtModel.getId();
        lsRoomName = roomModel.getName();
        lsRoomId = roomModel.getId();

        lsProvinceList.clear();
        lsProvinceList.addAll(provinceList);
        lsCityList.clear();
        lsCityList.addAll(cityList);
        lsDistrictList.clear();
        lsDistrictList.addAll(districtList);
        lsRoomList.clear();
        lsRoomList.addAll(roomList);

    }

    /**
     * The selected state of each tab presumably drives its highlighted look; exactly one flag is
     * passed as true at every call.
     */
    private void setViewSelect(boolean provinceSelected, boolean citySelected, boolean districtSelected, boolean roomSelected) {
        tv_province.setSelected(provinceSelected);
        tv_city.setSelected(citySelected);
        tv_district.setSelected(districtSelected);
        tv_room.setSelected(roomSelected);
    }

    /**
     * No animation runs when the tab does not change, for example clicking the tab that is already
     * active.
     */
    private void spiderUnderLine(int prePos, int currentPos) {
        if (prePos != currentPos) {
            // Offsets are in pixels relative to the line's layout position at the left edge; going
            // from tab 1 to 3 with 270-pixel tabs moves from 270 to 810.
            animation = new TranslateAnimation(prePos * underLineWidth, currentPos * underLineWidth, 0, 0);
            // Keeps the line at the end offset after the 150 millisecond slide; otherwise it would
            // jump back to the first tab.
            animation.setFillAfter(true);
            animation.setDuration(150);
            pos_line.startAnimation(animation);
        }
    }

    /**
     * Lays the four tabs side by side, a quarter of the screen width each, so the underline steps
     * in spiderUnderLine line up with them.
     */
    private void initTextView() {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv_province.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.RIGHT_OF, tv_province.getId());
        tv_city.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params3.addRule(RelativeLayout.RIGHT_OF, tv_city.getId());
        tv_district.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params4.addRule(RelativeLayout.RIGHT_OF, tv_district.getId());
        tv_room.setLayoutParams(params4);

        // The underline is one tab wide and 2 pixels high, anchored at the bottom left under the
        // province tab.
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, 2);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pos_line.setLayoutParams(params5);


        underLineWidth = getWindowWidth() / 4;

        setViewSelect(true, false, false, false);
        tv_province.setVisibility(View.VISIBLE);
        tv_city.setVisibility(View.INVISIBLE);
        tv_district.setVisibility(View.INVISIBLE);
        tv_room.setVisibility(View.INVISIBLE);
    }

    /**
     * With the confirm button shown, the close icon moves to the left; otherwise it sits on the
     * right.
     */
    private void showSureButton(boolean show) {
        if (show) {
            tv_sure.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_close.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // removeRule exists only from API 17, so older devices keep both alignment rules on
            // the close icon.
            if (Build.VERSION.SDK_INT >= 17) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            img_close.setLayoutParams(params);
        } else {
            tv_sure.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_close.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (Build.VERSION.SDK_INT >= 17) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            img_close.setLayoutParams(params);
        }
    }

    /**
     * Tab clicks only switch the displayed list and underline and keep the current selections; the
     * confirm button sends whatever levels are set so far without snapshotting them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                if (result != null) {
                    result.getResult(getValue());
                }
                dismiss();
                break;
            case R.id.tv_province:
                // The adapter receives the tab's current label along with the list, so the shown
                // list always matches the tab it belongs to.
                prePos = currentPos;
                currentPos = 0;
                addressAdapter.changeData(provinceList, tv_province.getText().toString());
                setViewSelect(true, false, false, false);
                spiderUnderLine(prePos, currentPos);
                break;
            case R.id.tv_city:
                prePos = currentPos;
                currentPos = 1;
                addressAdapter.changeData(cityList, tv_city.getText().toString());
                setViewSelect(false, true, false, false);
                spiderUnderLine(prePos, currentPos);
                break;
            case R.id.tv_district:
                prePos = currentPos;
                currentPos = 2;
                addressAdapter.changeData(districtList, tv_district.getText().toString());
                setViewSelect(false, false, true, false);
                spiderUnderLine(prePos, currentPos);
                break;
            case R.id.tv_room:
                prePos = currentPos;
                currentPos = 3;
                addressAdapter.changeData(roomList, tv_room.getText().toString());
                setViewSelect(false, false, false, true);
                spiderUnderLine(prePos, currentPos);
                break;
        }

    }

    /**
     * Builds the result from province down to room, skipping empty ids; after a pick that stops at
     * a district with no rooms, three models are returned if the room id is empty.
     */
    private ArrayList<AddressModel> getValue() {
        ArrayList<AddressModel> list = new ArrayList<>();
        saveValue(list, provinceModel);
        saveValue(list, cityModel);
        saveValue(list, districtModel);
        saveValue(list, roomModel);

        return list;
    }

    /**
     * The model itself is added, not a copy, so the caller's list shares objects that later picks
     * in this popup change.
     */
    private void saveValue(ArrayList<AddressModel> list, AddressModel model) {
        if (model != null && !TextUtils.isEmpty(model.getId())) {
            list.add(model);
        }
    }
}
