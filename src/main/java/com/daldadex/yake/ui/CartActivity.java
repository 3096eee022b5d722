/*
 * Shows the signed-in member's shopping cart, keeps item quantities and check marks in step with
 * the server, and collects the checked items for checkout. onResume reloads the cart with a
 * cart_list post whenever a member id and sign are stored, and the parsed CartItem list replaces
 * the contents of the shared list the adapter displays. Quantity changes and deletions from the
 * adapter each post to the same endpoint, and they patch or refetch the list only when the reply
 * carries code 200. The select-all box and the per-item checks share unCheckedList and the
 * checkMark flag, so each can update the other without one change spreading to all rows.
 */
package com.daldadex.yake.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.CartAdapter;
import com.daldadex.yake.entity.CartItem;
import com.daldadex.yake.impl.CartProductItemChangedListener;
import com.daldadex.yake.ui.base.BaseActivity;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;
import com.daldadex.yake.widgets.CartDeleteDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private CheckBox all_check;
    private TextView settle, name, empty;
    private ImageView back;

    /**
     * Filled by gotoSettle with the checked rows; it is created in initView, so it is non-null
     * from onCreate onward.
     */
    private List<CartItem> settleCart;

    private CartAdapter adapter;
    /**
     * Shared with the adapter by reference; getcardata clears and refills this same instance
     * instead of replacing it, so the adapter keeps seeing the current rows.
     */
    private List<CartItem> list = new ArrayList<CartItem>();
    /**
     * While false, the select-all listener ignores changes; itemCheckChanged clears it around its
     * own setChecked calls so that syncing the box does not rewrite every item's check.
     */
    private boolean checkMark = true;
    /**
     * Maps a row position to that row's item for each row currently unchecked; the select-all box
     * is turned back on once this map becomes empty.
     */
    private Map<Integer, CartItem> unCheckedList = new HashMap<Integer, CartItem>();
    /**
     * Built once in initView; its msg holds the row position awaiting delete confirmation, which
     * is read back after the server confirms the delete.
     */
    private CartDeleteDialog dialog = null;
    String member_id, sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        // Read here so the values exist before any view callback can post; onResume reads them
        // again in case they changed while the screen was hidden.
        member_id = PreferencesUtils.getString(this, "member_id");
        sign = PreferencesUtils.getString(this, "sign");
        findViewById();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        member_id = PreferencesUtils.getString(this, "member_id");
        sign = PreferencesUtils.getString(this, "sign");
        // Without both values no request is made, and the empty-cart text replaces the list.
        if (!TextUtils.isEmpty(member_id) && !TextUtils.isEmpty(sign)) {
            getcardata(member_id, sign);
        } else {
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    protected void findViewById() {
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.GONE);
        name = (TextView) findViewById(R.id.name);
        name.setText("购物车");
        listView = (ListView) findViewById(R.id.car_list);
        all_check = (CheckBox) findViewById(R.id.all_check);
        settle = (TextView) findViewById(R.id.settle);
        empty = (TextView) findViewById(R.id.empty);
        settle.setOnClickListener(this);
        // Toggling the box sets every item to the same state; unchecking puts every position into
        // unCheckedList, so re-checking single rows can later turn the box back on.
        all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Skipped while itemCheckChanged sets the box from code, so one item's change does
                // not spread to all items.
                if (checkMark) {
                    for (CartItem vo : list) {
                        vo.setIsCheck(isChecked);
                    }
                    if (isChecked) {
                        unCheckedList.clear();
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            unCheckedList.put(i, list.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void initView() {
        settleCart = new ArrayList<CartItem>();
        createDeleteDialog();
        // The adapter is created around the still-empty list and is filled later by getcardata.
        adapter = new CartAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.setCartProductItemChangedListener(new CartProductItemChangedListener() {

            @Override
            public void itemNumChanged(int position, int num) {
                modifyCartNum(num, position);
            }

            @Override
            public void itemCheckChanged(int position, boolean isCheck) {
                if (isCheck) {// 如果被选中，则从未选中列表中移除。
                    if (unCheckedList.containsKey(position)) {
                        unCheckedList.remove(list.get(position));
                        unCheckedList.keySet().remove(position);
                    }
                } else {
                    // checkMark is dropped while the box is unchecked, so only the box changes and
                    // the other items keep their own state.
                    checkMark = false;
                    all_check.setChecked(false);
                    unCheckedList.put(position, list.get(position));
                    checkMark = true;
                }
                // Once no position remains unchecked, the box is set on, again with its listener
                // muted. Example: with 3 rows, unchecking row 1 adds key 1; re-checking it removes
                // key 1, the map is empty and the box turns on.
                if (unCheckedList.size() == 0) {
                    checkMark = false;
                    all_check.setChecked(true);
                    checkMark = true;
                }
            }
        });
        // item删除键
        adapter.setOnItemDeleteClickListener(new CartAdapter.OnItemDeleteClickListener() {

            @Override
            public void onItemDeleteClick(int position) {
                // Only the position is stored here; the delete request is sent after the user
                // confirms in the dialog.
                dialog.setMsg(position);
                dialog.show();
            }
        });
    }

    /**
     * Sends the new quantity for the first goods entry of the row at position; the local count
     * changes only after the server accepts it.
     */
    private void modifyCartNum(final int num, final int position) {
        String url = "https://www.shop.example/mobile/api.php";
        ApiParams aParams = new ApiParams().with("commend", "upd_cart").with("member_id", member_id)
                .with("sign", sign).with("cart_id", list.get(position).getGoods_list().get(0).get("cart_id"))
                .with("goods_num", num + "");
        HttpUtils_2.post(url, aParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    String json = new String(bytes);
                    analyticalModifyJson(json, position, num);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {

            }
        });
    }

    /**
     * On code 200, writes num into goods_num of that row's first goods entry and redraws; any
     * other code or malformed JSON leaves the row unchanged.
     */
    private void analyticalModifyJson(String json, int position, int num) {
        try {
            JSONObject jb = new JSONObject(json);
            String code = jb.getString("code");
            if ("200".equals(code)) {
                adapter.getData().get(position).getGoods_list().get(0).put("goods_num", num + "");
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settle:
                gotoSettle();
                break;

            default:
                break;
        }
    }

    /**
     * 创建删除数据时的弹窗
     */
    private void createDeleteDialog() {
        CartDeleteDialog.Builder builder = new CartDeleteDialog.Builder(this);
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dg, int which) {
                // Uses the dialog field rather than dg because getMsg belongs to CartDeleteDialog
                // and returns the position stored in onItemDeleteClick.
                dialog.dismiss();
                deleteCartItem(dialog.getMsg());
            }
        });
        builder.setTitle("你确定要删除此商品吗？");
        dialog = builder.create();
    }

    /**
     * 删除购物车指定条目
     */
    private void deleteCartItem(int position) {
        getdelcardata(member_id, sign, position);
    }

    /**
     * 删除购物车信息
     */
    private void getdelcardata(String member_id, String sign, final int position) {
        // Posts del_cart_goods with the cart_id of the row's first goods entry; a reply with a
        // body is handled by analyticalJson.
        String url = "https://www.shop.example/mobile/api.php";
        ApiParams aParams = new ApiParams().with("commend", "del_cart_goods").with("member_id", member_id)
                .with("sign", sign).with("cart_id", adapter.getData().get(position).getGoods_list().get(0).get("cart_id"));
        HttpUtils_2.post(url, aParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    String json = new String(bytes);
                    analyticalJson(json);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {

            }
        });
    }

    /**
     * 解析删除信息
     */
    private void analyticalJson(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            String code = jb.getString("code");
            if ("200".equals(code)) {
                // getString throws when msg is absent, which skips the removal and the refetch
                // below.
                jb.getString("msg");
                // The position comes from the dialog, not from the request, so it is the row the
                // user confirmed.
                int position = dialog.getMsg();
                adapter.getData().remove(position);
                adapter.notifyDataSetChanged();
                // The cart is fetched again after the local removal so the list matches the
                // server's current contents.
                getcardata(member_id, sign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去结算
     */
    private void gotoSettle() {
        // Collects the rows whose isCheck is set, opens ConfirmOrder, then reports in a toast how
        // many rows were collected.
        if (settleCart != null) {
            settleCart.clear();
            for (CartItem vo : adapter.getData()) {
                if (vo.getIsCheck()) {
                    settleCart.add(vo);
                }
            }
            // 启动结算界面
            openActivity(ConfirmOrder.class);
            Toast.makeText(CartActivity.this, settleCart.size() + "个被选中的", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查询购物车信息
     */
    private void getcardata(String member_id, String sign) {
        String url = "https://www.shop.example/mobile/api.php";
        ApiParams aParams = new ApiParams().with("commend", "cart_list").with("member_id", member_id).with("sign", sign);
        HttpUtils_2.post(url, aParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body becomes the empty string, so nothing is replaced and the current
                // list stays on screen.
                String json = bytes == null ? "" : new String(bytes);
                if (!TextUtils.isEmpty(json)) {
                    ArrayList<CartItem> mydatalist = chaxunanalyticalJson(json);
                    // The shared list is refilled in place, and visibility then switches between
                    // the list and the empty text depending on whether any row was parsed.
                    list.clear();
                    list.addAll(mydatalist);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (list.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {

            }
        });
    }

    /**
     * 删除购物车信息
     */
    private void getdelcardata(String member_id, String sign) {
        // Posts a delete for cart_id "1" and shows a success toast on any successful HTTP reply
        // without reading the body.
        String url = "https://www.shop.example/mobile/api.php";
        ApiParams aParams = new ApiParams().with("commend", "del_cart_goods").with("member_id", member_id)
                .with("sign", sign).with("cart_id", "1" + "");
        HttpUtils_2.post(url, aParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Toast.makeText(CartActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {

            }
        });
    }

    /**
     * 将查询购物车信息json解析出来
     */
    private ArrayList<CartItem> chaxunanalyticalJson(String json) {
        // Builds one CartItem per store entry in data, each holding its goods as string maps; a
        // code other than 200 gives an empty list.
        ArrayList<CartItem> cartItemList = new ArrayList<CartItem>();
        try {
            JSONObject jb = new JSONObject(json);
            String code = jb.getString("code");
            if ("200".equals(code)) {
                JSONArray jr = jb.getJSONArray("data");
                if (jr != null) {
                    for (int i = 0; i < jr.length(); i++) {
                        JSONObject jsonObject = jr.getJSONObject(i);
                        CartItem cartItem = new CartItem();
                        cartItem.setStore_id(jsonObject.getString("store_id"));
                        cartItem.setStore_name(jsonObject.getString("store_name"));
                        JSONArray jar = jsonObject.getJSONArray("goods_list");
                        ArrayList<HashMap<String, String>> goodsMaps = new ArrayList<HashMap<String, String>>();
                        if (jar != null) {
                            // A missing field throws JSONException, which ends parsing; stores
                            // completed before it stay in the returned list, and the current store
                            // is dropped.
                            for (int j = 0; j < jar.length(); j++) {
                                JSONObject jo = jar.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("cart_id", jo.getString("cart_id"));
                                map.put("member_id", jo.getString("member_id"));
                                map.put("store_id", jo.getString("store_id"));
                                map.put("store_name", jo.getString("store_name"));
                                map.put("goods_id", jo.getString("goods_id"));
                                map.put("goods_name", jo.getString("goods_name"));
                                map.put("spec_id", jo.getString("spec_id"));
                                map.put("spec_info", jo.getString("spec_info"));
                                map.put("goods_store_price", jo.getString("goods_store_price"));
                                map.put("goods_num", jo.getString("goods_num"));
                                map.put("goods_images", jo.getString("goods_images"));
                                // Each goods entry starts with isChecked "true".
                                map.put("isChecked", "true");
                                goodsMaps.add(map);
                            }
                        }
                        cartItem.setGoods_list(goodsMaps);
                        cartItemList.add(cartItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cartItemList;
    }

}
