/*
 * A full-screen dialog that lets the user pick an address one level at a time (province, city,
 * district, then a fourth "room" level). Each level's children are fetched from the server by
 * parent id and shown in one shared list, whose adapter is repointed whenever the level changes.
 * currentPos holds the level on screen and drives both the item-click handling and a sliding
 * underline beneath four equal-width tabs. Fetched child lists are cached per parent id, and the
 * item picked at each level is copied into one of four models that getValue hands to ReturnResult.
 * A second tab pages through chain stores in a pull-to-refresh list, and the ls fields keep a
 * snapshot of the last finished pick for setInitAddress.
 */
package com.dorvonor.china.jstx.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * Receives clicks from the four level tabs, the confirm text and the clear icon, plus pull-down
 * and pull-up callbacks from the chain store list.
 */
public class AreaDialog extends Dialog implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {

    private View view;
    private TextView tv_province, tv_city, tv_district, tv_room, tv_sure;

    private Context context;
    private ImageView img_close;

    private View linear_chainStore, linear_area;
    private PullToRefreshListView refresh_list;
    private ListView lv_chain;
    private View img_clearContent;
    private RadioGroup rg_select;
    private RadioButton rb_area, rb_chainStore;
    private EditText edt_chainName;

    private View pos_line;
    private int underLineWidth;
    private TranslateAnimation animation;

    /**
     * Lists for the level currently being browsed. They are refilled in place with clear and
     * addAll, and the shared adapter is pointed at one of them at a time.
     */
    private ArrayList<AddressModel> provinceList = new ArrayList<>();
    private ArrayList<AddressModel> cityList = new ArrayList<>();
    private ArrayList<AddressModel> districtList = new ArrayList<>();
    private ArrayList<AddressModel> roomList = new ArrayList<>();


    /**
     * Snapshot copies made by setLastData after a finished pick. setInitAddress checks their sizes
     * to decide between restoring this state and loading from the top level.
     */
    private ArrayList<AddressModel> lsProvinceList = new ArrayList<>();
    private ArrayList<AddressModel> lsCityList = new ArrayList<>();
    private ArrayList<AddressModel> lsDistrictList = new ArrayList<>();
    private ArrayList<AddressModel> lsRoomList = new ArrayList<>();


    /**
     * Child lists keyed by parent id: cityMap by province id, districtMap by city id and roomMap
     * by district id. An empty list stored in roomMap marks a district with no fourth level, and a
     * later pick of that district finishes at once.
     */
    private HashMap<String, ArrayList<AddressModel>> cityMap = new HashMap<>();
    private HashMap<String, ArrayList<AddressModel>> districtMap = new HashMap<>();
    private HashMap<String, ArrayList<AddressModel>> roomMap = new HashMap<>();


    /**
     * currentPos is the level on screen: 0 province, 1 city, 2 district, 3 room, and 4 after a
     * room is picked. prePos is the level before the last change and is where the underline
     * animation starts.
     */
    private int currentPos = 0;
    private int prePos = -1;

    /**
     * The item picked at each level. saveValue copies a list item in, and clean resets the deeper
     * models whenever a higher level changes. getValue returns only the models that have a
     * non-empty id.
     */
    private AddressModel provinceModel = new AddressModel();
    private AddressModel cityModel = new AddressModel();
    private AddressModel districtModel = new AddressModel();
    private AddressModel roomModel = new AddressModel();


    /**
     * Names and ids from the last finished pick. setInitAddress writes the names back into the
     * tabs when it restores a pick.
     */
    private String lsProvinceName, lsProvinceId, lsCityName, lsCityId, lsDistrictName, lsDistrictId, lsRoomName, lsRoomId;
    private AddressAdapter addressAdapter;
    private ListView content_listview;
    private ReturnResult result;

    /**
     * Page number for the chain store request; pull down resets it to 1 and pull up increments it.
     */
    private int start;
    /**
     * Sent as the name parameter of the chain store query.
     */
    private String vagueName = "";


    /**
     * initDialog must run first because showSureButton moves views that initView creates. result
     * is assigned afterwards and is read only in click and response handlers, not during
     * initDialog.
     */
    public AreaDialog(Context context, int themeResId, boolean isShowSureButton, ReturnResult returnResult) {
        super(context, themeResId);
        this.context = context;
        initDialog();
        showSureButton(isShowSureButton);
        result = returnResult;
    }

    /**
     * initView has to come first, since initTextView and setInitAddress both use the views and the
     * adapter it creates.
     */
    public void initDialog() {
        initView();
        initTextView();
        setInitAddress();
    }

    /**
     * 获取屏幕宽度
     */
    private int getWindowWidth() {
        // Example: a display 1080 px wide gives 270 px per tab and per underline step once the
        // caller divides the width by 4.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    private void initView() {
        // The view is inflated without a parent, and the window is then forced to fill the screen
        // in both directions so it covers the host screen.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_area_select, null);
        this.setContentView(view);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // One quarter of the screen width per tab. It is also the distance the underline moves for
        // each level.
        underLineWidth = getWindowWidth() / 4;
        tv_province = (TextView) view.findViewById(R.id.tv_province);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_district = (TextView) view.findViewById(R.id.tv_district);
        tv_room = (TextView) view.findViewById(R.id.tv_room);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        img_close = (ImageView) view.findViewById(R.id.img_close);

        linear_chainStore = view.findViewById(R.id.linear_chainStore);
        linear_area = view.findViewById(R.id.linear_area);


        rg_select = (RadioGroup) view.findViewById(R.id.rg_select);
        rb_area = (RadioButton) view.findViewById(R.id.rb_area);
        rb_chainStore = (RadioButton) view.findViewById(R.id.rb_chainStore);


        // The area panel is shown first, and the chain store panel stays hidden until
        // rb_chainStore is checked.
        linear_chainStore.setVisibility(View.GONE);
        linear_area.setVisibility(View.VISIBLE);

        edt_chainName = (EditText) view.findViewById(R.id.edt_chainName);
        img_clearContent = view.findViewById(R.id.img_clearContent);
        refresh_list = (PullToRefreshListView) view.findViewById(R.id.scroll_parent);
        lv_chain = refresh_list.getRefreshableView();

        // BOTH enables pull down, which loads the first page, and pull up, which loads the next
        // page.
        refresh_list.setMode(PullToRefreshBase.Mode.BOTH);

        pos_line = view.findViewById(R.id.pos_line);
        content_listview = (ListView) view.findViewById(R.id.content_listview);
        // The adapter starts on provinceList, which stays empty until the level-1 response fills
        // it.
        setDataAdapter();

        setListener();

        // Called after setListener, so the refresh listener is already registered when refreshing
        // starts.
        refresh_list.setRefreshing();

    }


    private void setDataAdapter() {
        addressAdapter = new AddressAdapter(context, provinceList);
        content_listview.setAdapter(addressAdapter);
    }

    private void setListener() {
        refresh_list.setOnRefreshListener(this);

        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_district.setOnClickListener(this);
        tv_room.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        img_clearContent.setOnClickListener(this);
        edt_chainName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the search field has text.
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    img_clearContent.setVisibility(View.GONE);
                } else {
                    img_clearContent.setVisibility(View.VISIBLE);
                }
            }
        });
        edt_chainName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search IME action, which marks that action as handled.
                // Any other action is left to default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    edt_chainName.getText().toString().trim();
                    handled = true;
                }
                return handled;
            }
        });
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked option gets white text and the other gets gray, and the matching
                // panel is shown while the other is hidden.
                if (checkedId == R.id.rb_area) {
                    rb_area.setTextColor(context.getResources().getColor(R.color.white));
                    rb_chainStore.setTextColor(context.getResources().getColor(R.color.matter_title_gray));

                    linear_area.setVisibility(View.VISIBLE);
                    linear_chainStore.setVisibility(View.GONE);

                } else if (checkedId == R.id.rb_chainStore) {
                    rb_area.setTextColor(context.getResources().getColor(R.color.matter_title_gray));
                    rb_chainStore.setTextColor(context.getResources().getColor(R.color.white));

                    linear_area.setVisibility(View.GONE);
                    linear_chainStore.setVisibility(View.VISIBLE);
                }
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not deliver a result. When no pick has been snapshotted (lsCityList
                // is empty), the level is reset to province; otherwise currentPos keeps its value.
                if (lsCityList.size() == 0) {
                    currentPos = 0;
                }
                dismiss();
            }
        });
        // Tapping the top strip acts exactly like the close icon.
        view.findViewById(R.id.linear_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lsCityList.size() == 0) {
                    currentPos = 0;
                }
                dismiss();
            }
        });

        // Dispatches on the level being shown. Each case checks position against that level's list
        // before calling get.
        content_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (currentPos) {
                    case 0:
                        if (provinceList != null) {
                            if (position < provinceList.size()) {
                                // After a province is picked, the province and city tabs are
                                // visible and the deeper tabs are hidden. The city tab shows the
                                // placeholder text until a city is chosen.
                                tv_province.setVisibility(View.VISIBLE);
                                tv_city.setVisibility(View.VISIBLE);
                                tv_district.setVisibility(View.INVISIBLE);
                                tv_room.setVisibility(View.INVISIBLE);
                                AddressModel model = provinceList.get(position);
                                tv_province.setText(model.getName());
                                tv_city.setText("请选择");
                                String itemProvinceId = model.getId();

                                // Deeper models are cleaned so that getValue cannot return a city,
                                // district or room left over from another province.
                                provinceModel.saveValue(model);
                                cityModel.clean();
                                districtModel.clean();
                                roomModel.clean();


                                // A province with id "1" ends the pick at once. Because the deeper
                                // models were just cleaned, getValue returns only this province.
                                if ("1".equals(itemProvinceId)) {
                                    if (result != null) {
                                        result.getResult(getValue());
                                    }
                                    dismiss();
                                } else {
                                    // The level changes before any loading starts, so the tab
                                    // highlight and underline move even while the city list is
                                    // still empty.
                                    prePos = currentPos;
                                    currentPos = 1;
                                    setViewSelect(false, true, false, false);
                                    spiderUnderLine(prePos, currentPos);
                                    // On a cache hit, cityList is refilled in place. On a miss,
                                    // it is emptied and the level-2 response fills it and caches
                                    // the list under the requested id.
                                    ArrayList<AddressModel> cityModels = cityMap.get(itemProvinceId);
                                    if (cityModels != null) {
                                        cityList.clear();
                                        cityList.addAll(cityModels);
                                        addressAdapter.changeData(cityList, tv_city.getText().toString());
                                    } else {
                                        cityList.clear();
                                        addressAdapter.changeData(cityList, tv_city.getText().toString());
                                        loadAddress(itemProvinceId);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        // Same pattern one level down: save the city, clean the district and room
                        // models, move to level 2, then use the cache or fetch.
                        if (cityList != null) {
                            if (position < cityList.size()) {
                                tv_province.setVisibility(View.VISIBLE);
                                tv_city.setVisibility(View.VISIBLE);
                                tv_district.setVisibility(View.VISIBLE);
                                tv_room.setVisibility(View.INVISIBLE);
                                AddressModel model = cityList.get(position);
                                tv_city.setText(model.getName());
                                tv_district.setText("请选择");
                                String itemCityId = model.getId();


                                // cityModel must be saved before loadAddress, because the level-3
                                // response caches its list under cityModel's id.
                                cityModel.saveValue(model);
                                districtModel.clean();
                                roomModel.clean();

                                prePos = currentPos;
                                currentPos = 2;
                                setViewSelect(false, false, true, false);
                                spiderUnderLine(prePos, currentPos);

                                // On a cache miss, districtList is emptied and shown at once. The
                                // level-3 response later refills it and stores it in districtMap.
                                ArrayList<AddressModel> districtModels = districtMap.get(itemCityId);
                                if (districtModels != null) {
                                    districtList.clear();
                                    districtList.addAll(districtModels);
                                    addressAdapter.changeData(districtList, tv_district.getText().toString());
                                } else {
                                    districtList.clear();
                                    addressAdapter.changeData(districtList, tv_district.getText().toString());
                                    loadAddress(itemCityId);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (districtList != null) {
                            if (position < districtList.size()) {
                                // The room tab is made visible before the fourth level is known to
                                // exist. If the district has no rooms, the dialog closes anyway.
                                tv_province.setVisibility(View.VISIBLE);
                                tv_city.setVisibility(View.VISIBLE);
                                tv_district.setVisibility(View.VISIBLE);
                                tv_room.setVisibility(View.VISIBLE);
                                AddressModel model = districtList.get(position);

                                String itemDistrictId = model.getId();

                                tv_district.setText(model.getName());
                                // A null list means this district was never fetched. An empty list
                                // means it was fetched and has no fourth level.
                                ArrayList<AddressModel> RoomModels = roomMap.get(itemDistrictId);


                                // districtModel is saved before loading, because the level-4 and
                                // empty responses use its id as the roomMap key.
                                districtModel.saveValue(model);
                                roomModel.clean();


                                // currentPos is set to 3 before loading, so the level-4 response
                                // animates the underline from 2 to 3 using these values.
                                prePos = currentPos;
                                currentPos = 3;
                                if (RoomModels != null) {
                                    // A cached empty list finishes here: the result is delivered
                                    // with province, city and district only, and the dialog
                                    // closes.
                                    if (RoomModels.size() == 0) {
                                        if (result != null) {
                                            result.getResult(getValue());
                                        }
                                        dismiss();
                                    } else {
                                        roomList.clear();
                                        tv_room.setText("请选择");
                                        roomList.addAll(RoomModels);
                                        addressAdapter.changeData(roomList, tv_room.getText().toString());
                                        setViewSelect(false, false, false, true);
                                        spiderUnderLine(prePos, currentPos);
                                    }


                                } else {
                                    // On a miss, the list is not switched here. Example: a
                                    // response whose data array is empty leaves level at -1 with
                                    // an empty list, which takes the finishing branch in
                                    // loadAddress.
                                    loadAddress(itemDistrictId);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (roomList != null) {
                            if (position < roomList.size()) {
                                // Picking a room always finishes the selection.
                                AddressModel model = roomList.get(position);
                                tv_room.setText(model.getName());

                                roomModel.saveValue(model);


                                prePos = currentPos;
                                currentPos = 4;
                                // setLastData runs before dismiss, so the snapshot includes this
                                // room and the room list.
                                setLastData();
                                if (result != null) {
                                    result.getResult(getValue());
                                }
                                dismiss();
                            }
                        }
                        break;
                }
            }
        });
    }

    private void loadChainNameList(int page) {
        // Example: page 2 with an empty name filter gives the query "?limit=10&start=2&name=". A
        // new client is built for every request.
        OkHttpClient httpClient = new OkHttpClient();
        StringBuilder conditionBuilder = new StringBuilder();
        conditionBuilder.append("?")
                .append("limit=").append(10)
                .append("&start=").append(page)
                .append("&name=").append(vagueName);
        String url = SysConstants.SERVER1 + "/app/BaseVisitInfo/get_chain_stores.htk" + conditionBuilder.toString();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback runs on an OkHttp background thread, so the refresh indicator is
                // stopped on the UI thread. The cast requires the context to be an Activity.
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh_list.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (context != null) {
                    // The body is read on the background thread, because reading it is network
                    // I/O. Only the resulting string is posted to the UI thread.
                    final String value = response.body().string();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A malformed body is caught here and only printed; the list is left
                            // unchanged.
                            try {
                                JSONObject jsonObject = new JSONObject(value);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });

    }

    private void loadAddress(final String pid) {
        // Fetches the children of pid. setInitAddress passes an empty pid for the top level. A
        // failed request leaves every list and cache unchanged.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        String url = SysConstants.SERVER1 + "/app/customer/getArea.htk?pid=" + pid;

        final Request request = new Request.Builder()
                .url(url)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (context != null) {
                    // As in loadChainNameList, the body is read off the UI thread and parsing runs
                    // on the UI thread through the Activity cast.
                    final String value = response.body().string();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(value);
                                // optJSONArray returns null when "data" is missing or is not an
                                // array, and then nothing is updated.
                                JSONArray addressArray = object.optJSONArray("data");
                                ArrayList<AddressModel> list = new ArrayList<>();
                                if (addressArray != null) {
                                    JSONObject addressObject;
                                    int length = addressArray.length();
                                    // level ends up holding the value from the last element. An
                                    // empty array leaves it at -1, and an element with no "level"
                                    // key gives 0, which matches no branch.
                                    int level = -1;
                                    for (int i = 0; i < length; i++) {
                                        addressObject = addressArray.getJSONObject(i);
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
                                    // Responses are routed by their level, not by the pid that was
                                    // requested. Cities are shown only while their province is
                                    // still selected and are cached under the pid. The other cache
                                    // keys are read from the selected models when the response
                                    // arrives, which is why each level's model is saved before
                                    // loadAddress is called.
                                    if (level == 1) {
                                        // The top level replaces provinceList and repoints the
                                        // adapter, with the province tab's text as the selected
                                        // name.
                                        provinceList.clear();
                                        AddressModel addressModel = new AddressModel();
                                        addressModel.setName("全国");
                                        addressModel.setId("1");
                                        provinceList.addAll(list);
                                        addressAdapter.changeData(provinceList, tv_province.getText().toString());
                                    } else if (level == 2) {
                                        if (TextUtils.equals(pid, provinceModel.getId())) {
                                            cityList.clear();
                                            cityList.addAll(list);
                                            addressAdapter.changeData(cityList, tv_city.getText().toString());
                                        }
                                        cityMap.put(pid, list);
                                    } else if (level == 3) {
                                        // District results are shown regardless of which level is
                                        // currently on screen.
                                        districtList.clear();
                                        districtList.addAll(list);
                                        addressAdapter.changeData(districtList, tv_district.getText().toString());
                                        districtMap.put(cityModel.getId(), list);
                                    } else if (level == 4) {
                                        // Room results switch the tabs to level 4 and animate from
                                        // prePos to currentPos, the values the district click set
                                        // before fetching.
                                        roomList.clear();
                                        roomList.addAll(list);
                                        tv_room.setText("请选择");
                                        addressAdapter.changeData(roomList, tv_room.getText().toString());

                                        setViewSelect(false, false, false, true);
                                        spiderUnderLine(prePos, currentPos);

                                        roomMap.put(districtModel.getId(), list);

                                    } else if (level == -1 && list.size() == 0) {
                                        // An empty response means the chosen district has no
                                        // fourth level. The empty list is cached so the next pick
                                        // of that district finishes from roomMap, and then the
                                        // pick is snapshotted, delivered and the dialog closed.
                                        roomModel.clean();
                                        roomList.clear();
                                        roomMap.put(districtModel.getId(), list);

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
     * Restoring requires non-empty province, city and district snapshots. Otherwise the top level
     * is fetched with an empty pid.
     */
    private void setInitAddress() {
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

            // The restored view opens on the district level, or on the room level when a room list
            // was snapshotted.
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
            // The underline slides in from the level before. Example: with currentPos 3 it moves
            // from 2 to 3 tab widths.
            spiderUnderLine(currentPos - 1, currentPos);

        }
    }

    /**
     * Copies the picked names, ids and every level list into the ls snapshot. Callers run it only
     * on paths that finish with a room or with an empty fourth level.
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
     * Sets the selected state of the four tabs. Every call in this class passes exactly one true
     * value.
     */
    private void setViewSelect(boolean isProvinceSelect, boolean isCitySelect, boolean isDistrictSelect, boolean isRoomSelect) {
        tv_province.setSelected(isProvinceSelect);
        tv_city.setSelected(isCitySelect);
        tv_district.setSelected(isDistrictSelect);
        tv_room.setSelected(isRoomSelect);
    }

    /**
     * Offsets are whole multiples of the tab width. Example: with 270 px tabs, going from 1 to 2
     * slides the line from 270 to 540 px. fillAfter keeps the line at its end position, and an
     * unchanged level skips the animation.
     */
    private void spiderUnderLine(int prePos, int currentPos) {
        if (prePos != currentPos) {
            animation = new TranslateAnimation(underLineWidth * prePos, underLineWidth * currentPos, 0f, 0f);
            animation.setFillAfter(true);
            animation.setDuration(150);
            pos_line.startAnimation(animation);
        }
    }


    /**
     * Lays out four tabs a quarter of the screen wide, each chained RIGHT_OF the previous one. The
     * 2 px underline starts at the bottom left, and only spiderUnderLine moves it after that.
     */
    private void initTextView() {
        RelativeLayout.LayoutParams params1;
        params1 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv_province.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2;
        params2 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.RIGHT_OF, tv_province.getId());
        tv_city.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3;
        params3 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params3.addRule(RelativeLayout.RIGHT_OF, tv_city.getId());
        tv_district.setLayoutParams(params3);


        RelativeLayout.LayoutParams params4;
        params4 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params4.addRule(RelativeLayout.RIGHT_OF, tv_district.getId());
        tv_room.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5;
        params5 = new RelativeLayout.LayoutParams(getWindowWidth() / 4, 2);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        pos_line.setLayoutParams(params5);

        underLineWidth = getWindowWidth() / 4;

        // Opens on the province level with only that tab visible; the deeper tabs appear as levels
        // are picked.
        setViewSelect(true, false, false, false);
        tv_province.setVisibility(View.VISIBLE);
        tv_city.setVisibility(View.INVISIBLE);
        tv_district.setVisibility(View.INVISIBLE);
        tv_room.setVisibility(View.INVISIBLE);
    }

    /**
     * With the confirm text shown, the close icon moves to the left, otherwise to the right.
     * removeRule exists only from API 17, so on older versions only the new rule is added.
     */
    private void showSureButton(boolean isShowSureButton) {
        if (isShowSureButton) {
            tv_sure.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params;
            params = (RelativeLayout.LayoutParams) img_close.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (Build.VERSION.SDK_INT >= 17) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            img_close.setLayoutParams(params);
        } else {
            tv_sure.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params;
            params = (RelativeLayout.LayoutParams) img_close.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (Build.VERSION.SDK_INT >= 17) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            img_close.setLayoutParams(params);
        }
    }

    /**
     * The confirm text delivers whatever has been picked so far. The tab clicks switch the shared
     * list to that level's cached data without fetching anything.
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
            case R.id.img_clearContent:
                // Clearing the text also hides the clear icon through the TextWatcher.
                edt_chainName.setText("");
                break;
            case R.id.tv_province:
                prePos = currentPos;
                currentPos = 0;
                // The tab's current text is passed along with the list, so the adapter receives
                // the name picked at that level or the placeholder.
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
     * Builds the result in order province, city, district, room, skipping any model with an empty
     * id. Example: the id "1" province shortcut yields a list of one.
     */
    private ArrayList<AddressModel> getValue() {
        ArrayList<AddressModel> models = new ArrayList<>();
        saveValue(models, provinceModel);
        saveValue(models, cityModel);
        saveValue(models, districtModel);
        saveValue(models, roomModel);
        return models;
    }

    /**
     * A null model, or one whose id is empty, adds nothing.
     */
    private void saveValue(ArrayList<AddressModel> models, AddressModel model) {
        if (model != null) {
            if (!TextUtils.isEmpty(model.getId())) {
                models.add(model);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        start = 1;
        loadChainNameList(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        start = start + 1;
        loadChainNameList(start);
    }

    /**
     * Receives the picked models when the dialog finishes through the confirm text or a completed
     * pick. The close icon and the top strip never call it.
     */
    public interface ReturnResult {
        void getResult(ArrayList<AddressModel> models);
    }
}
