/*
 * Shows one goods item named by the "goods_id" intent extra and lets the user buy it, enter its
 * quiz, add it to the cart, favourite it and share it. onCreate binds the views and the buy and
 * quiz handlers, then sends two asynchronous posts. The goods_detail response is parsed by
 * analyticalJson into the shared goods field, and initData then fills the image pager and
 * registers the remaining click handlers. The member_info response records the member's own store
 * id. The purchase, quiz and cart paths share spec_id and num, which start as "-1" and "1" and are
 * replaced by the result of the GoodsDetailPropertyChoice screen in onActivityResult.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.daldadex.yake.R;
import com.daldadex.yake.entity.Goods;
import com.daldadex.yake.entity.GoodsSpecifications;
import com.daldadex.yake.entity.SkuSpec;
import com.daldadex.yake.entity.Specifications;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;
import com.daldadex.yake.widgets.jazzviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class GoodsDetailActivity extends Activity {
    /**
     * View references are bound once in initView. After that, the network callbacks and
     * onActivityResult only update their text and visibility.
     */
    private TextView titleTextView;// 标题
    private ImageView backImageView;// 返回
    private JazzyViewPager goods_pager = null;
    private TextView goods_name;// 商品名字
    private TextView goods_salenum;// 商品已销售数量
    private TextView goods_price;// 价格
    private LinearLayout choice_ll;// 选择
    private ImageView cart;// 购物车
    private WebView web;
    private TextView attention;// 收藏
    private WebView tv_product_details;// 下边的详情
    /**
     * Stays null until the goods_detail response has been parsed in getData's success callback.
     * The buy and quiz handlers do nothing while it is null.
     */
    private Goods goods = null;
    private TextView old_quiz_price;// 以前价格
    private LinearLayout oldprice_layout;// 线
    private LinearLayout time_layout;// 竞猜结束
    private TextView endtime;// 结束倒数

    private String goods_id;// 商品id
    /**
     * member_id and sign are the stored login credentials. They are sent with every API request,
     * and an empty value sends the user to Loginactivity.
     */
    private String member_id;
    private String sign;
    /**
     * Forwarded unchanged as the "imageUrl" extra each time the spec chooser is opened.
     */
    private String imageUrl;
    /**
     * Values of the "type" extra given to ImmediatelyBuyOrder: JINGCAI from the quiz button, BUY
     * from the buy button.
     */
    public static String JINGCAI = "0"; // 0 :竞猜
    public static String BUY = "1"; // 1：购买

    private TextView goods_choice;// 选择规格

    /**
     * The chooser's "property" extra. onActivityResult compares it with each SkuSpec pid to find
     * the matching spec id.
     */
    private String property;// 传递过来的规格信息

    private TextView addCart;// 加入购物车
    private TextView jingcai;// 竞猜
    private TextView goumai;// 购买

    /**
     * First goods image URL, set in getData. showShare passes it as the share image URL when it is
     * not null.
     */
    private String shareUrl;

    // 广告条
    private ImageView[] imageViews = null;
    /**
     * Set together by fromByteArray, which stores storeId just before raising the flag. The
     * own-goods checks read storeId only once the flag is true.
     */
    private boolean isObtainStoreId = false;
    private String storeId;

    /**
     * Credentials are read before getData and obtainStoreId because both requests send them.
     * initView runs before getData so that the views and the image options exist when the detail
     * response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        goods_id = getIntent().getStringExtra("goods_id");
        member_id = PreferencesUtils.getString(GoodsDetailActivity.this,
                "member_id");
        sign = PreferencesUtils
                .getString(GoodsDetailActivity.this, "sign");
        initView();
        getData();
        obtainStoreId();
    }

    /**
     * Re-reads the credentials so that values stored while another screen (such as the login
     * screen started from here) was in front are used by the next click. Only these fields are
     * refreshed; neither request is sent again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        member_id = PreferencesUtils.getString(GoodsDetailActivity.this,
                "member_id");
        sign = PreferencesUtils
                .getString(GoodsDetailActivity.this, "sign");
    }

    private Button btnShare;

    /**
     * Binds the views, prepares the detail WebView and the image loading options, and registers
     * the back, share, buy and quiz handlers. The cart, favourite, add-to-cart and spec handlers
     * are added later, in initData.
     */
    private void initView() {
        endtime = (TextView) findViewById(R.id.endtime);
        old_quiz_price = (TextView) findViewById(R.id.old_quiz_price);
        oldprice_layout = (LinearLayout) findViewById(R.id.oldprice_layout);
        time_layout = (LinearLayout) findViewById(R.id.time_layout);
        titleTextView = (TextView) findViewById(R.id.name);

        backImageView = (ImageView) findViewById(R.id.back);
        btnShare = (Button) findViewById(R.id.share);
        goods_pager = (JazzyViewPager) findViewById(R.id.goods_pager);
        // Pages of the image pager turn with the library's cube-out animation.
        goods_pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        goods_name = (TextView) findViewById(R.id.goods_name);
        tv_product_details = (WebView) findViewById(R.id.tv_product_details);
        // 可以加载网络资源
        tv_product_details.getSettings().setLoadsImagesAutomatically(true);
        tv_product_details.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // MyBrower keeps links tapped inside the detail page in this WebView instead of handing
        // them to another app.
        tv_product_details.setWebViewClient(new MyBrower());
        web = (WebView) findViewById(R.id.web);
        goods_salenum = (TextView) findViewById(R.id.goods_salenum);
        goods_price = (TextView) findViewById(R.id.goods_price);
        choice_ll = (LinearLayout) findViewById(R.id.choice_ll);
        goods_choice = (TextView) findViewById(R.id.goods_choice);

        attention = (TextView) findViewById(R.id.attention);

        addCart = (TextView) findViewById(R.id.add_cart);
        cart = (ImageView) findViewById(R.id.cart);
        jingcai = (TextView) findViewById(R.id.jingcai);
        goumai = (TextView) findViewById(R.id.goumai);
        // Options for Universal Image Loader, used by initData for every pager image. Failed or
        // empty URIs show the placeholder, and images are cached in memory and on disk. RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888. Each view is reset before a new
        // load starts.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.goods_image_placeholder)
                .showImageForEmptyUri(R.drawable.goods_image_placeholder)
                .showImageOnFail(R.drawable.goods_image_placeholder)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .build();

        titleTextView.setText("商品详情");

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShare();

            }
        });

        // Buy flow: own-goods check, then login check, then spec selection, then
        // ImmediatelyBuyOrder with the type, goods_id, store_id, spec_id and goods_num extras.
        goumai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The own-goods check runs only after the member's store id has been fetched. It
                // tests member_id and sign for null, not emptiness. Example: member store "8" and
                // goods store "8" gives the toast and no order.
                if (isObtainStoreId && member_id != null && sign != null
                        && goods != null
                        && storeId.equals(goods.getStore_id())) {

                    Toast.makeText(GoodsDetailActivity.this, "你不能购买自己的商品",
                            Toast.LENGTH_SHORT).show();

                } else if (!TextUtils.isEmpty(member_id)
                        && !TextUtils.isEmpty(sign)) {

                    // Logged in but the detail response is not parsed yet: the click does nothing.
                    if (goods != null) {
                        Intent inte = new Intent();
                        inte.setClass(GoodsDetailActivity.this,
                                ImmediatelyBuyOrder.class);
                        inte.putExtra("type", BUY);
                        inte.putExtra("goods_id", goods.getGoods_id());
                        inte.putExtra("store_id", goods.getStore_id());
                        // 展示规格选择
                        if (View.VISIBLE == choice_ll.getVisibility()) {

                            // 尚未选择规格
                            if ("-1".equals(spec_id)) {
                                // The goods has a spec row and nothing has been chosen yet, so the
                                // chooser opens with request code 100 and the method returns
                                // without ordering. The user taps buy again after onActivityResult
                                // has set spec_id.
                                Intent in = new Intent(
                                        GoodsDetailActivity.this,
                                        GoodsDetailPropertyChoice.class);
                                in.putExtra("price", goods_price.getText()
                                        .toString());
                                in.putExtra("imageUrl", imageUrl);
                                in.putExtra("Specifications",
                                        goods.getGoodsSpecifications());
                                startActivityForResult(in, 100);
                                GoodsDetailActivity.this.overridePendingTransition(
                                        R.anim.push_down_in,
                                        R.anim.push_down_out);
                                return;
                            } else {
                                // Here spec_id is not "-1", so only the empty value (set when the
                                // goods has no SKU list) falls back to the goods' own spec id.
                                if (TextUtils.isEmpty(spec_id)
                                        || "-1".equals(spec_id)) {
                                    spec_id = goods.getSpec_id();
                                }
                                inte.putExtra("spec_id", spec_id);
                            }

                        } else {
                            // 没有规格
                            if (TextUtils.isEmpty(spec_id)
                                    || "-1".equals(spec_id)) {
                                // No spec row: both the initial "-1" and an empty value are
                                // replaced by goods.getSpec_id(). Example: spec_id "-1" and goods
                                // spec id "55" sends "55".
                                spec_id = goods.getSpec_id();
                            }
                            inte.putExtra("spec_id", spec_id);
                        }

                        // num is "1" unless the chooser returned a cart_num.
                        inte.putExtra("goods_num", num);
                        startActivity(inte);
                    }

                } else {
                    // Missing credentials: open the login screen. onResume picks up the new
                    // credentials when the user comes back.
                    Intent in = new Intent();
                    in.setClass(GoodsDetailActivity.this, Loginactivity.class);
                    startActivity(in);
                }
            }
        });

        // Quiz flow. It follows the buy flow's login and spec steps but skips the own-goods check
        // and the store_id extra, and sends type JINGCAI.
        jingcai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(member_id) && !TextUtils.isEmpty(sign)) {

                    if (goods != null) {
                        Intent inte = new Intent();
                        inte.setClass(GoodsDetailActivity.this,
                                ImmediatelyBuyOrder.class);
                        inte.putExtra("type", JINGCAI);
                        inte.putExtra("goods_id", goods.getGoods_id());
                        // 展示规格选择
                        if (View.VISIBLE == choice_ll.getVisibility()) {

                            // 尚未选择规格
                            if ("-1".equals(spec_id)) {
                                // Same rule as the buy button: choose a spec first, return, and
                                // let the user tap again.
                                Intent in = new Intent(
                                        GoodsDetailActivity.this,
                                        GoodsDetailPropertyChoice.class);
                                in.putExtra("price", goods_price.getText()
                                        .toString());
                                in.putExtra("imageUrl", imageUrl);
                                in.putExtra("Specifications",
                                        goods.getGoodsSpecifications());
                                startActivityForResult(in, 100);
                                GoodsDetailActivity.this.overridePendingTransition(
                                        R.anim.push_down_in,
                                        R.anim.push_down_out);
                                return;
                            } else {
                                // Only an empty spec_id falls back to the goods' own spec id here,
                                // because "-1" was handled above.
                                if (TextUtils.isEmpty(spec_id)
                                        || "-1".equals(spec_id)) {
                                    spec_id = goods.getSpec_id();
                                }
                                inte.putExtra("spec_id", spec_id);
                            }
                        } else {
                            // No spec row: "-1" or empty becomes the goods' own spec id.
                            if (TextUtils.isEmpty(spec_id)
                                    || "-1".equals(spec_id)) {
                                spec_id = goods.getSpec_id();
                            }
                            inte.putExtra("spec_id", spec_id);
                        }
                        inte.putExtra("goods_num", num);
                        startActivity(inte);
                    }

                } else {
                    // Not logged in: show the login screen instead of ordering.
                    Intent in = new Intent();
                    in.setClass(GoodsDetailActivity.this, Loginactivity.class);
                    startActivity(in);
                }
            }
        });

    }

    /**
     * Decodes the member_info response with the platform default charset. On code "200" it stores
     * data.store_id and raises isObtainStoreId. On any other code or a JSON error nothing changes,
     * so the flag stays false and the own-goods checks are skipped.
     */
    private void fromByteArray(byte[] byteArray) {
        String info = new String(byteArray);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(info);
            String code = jsonObject.getString("code");
            if ("200".equals(code)) {
                JSONObject data = jsonObject.getJSONObject("data");
                storeId = data.getString("store_id");
                isObtainStoreId = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the logged-in member's info to learn their store id. It returns early only when a
     * credential is null; empty strings are still sent.
     */
    public void obtainStoreId() {
        if (member_id == null || sign == null) {
            return;
        }
        ApiParams params = new ApiParams().with("commend", "member_info")
                .with("member_id", member_id).with("sign", sign);

        HttpUtils_2.post("https://www.mall.example/mobile/api.php", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers, byte[] responseBody) {
                        fromByteArray(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode,
                            Header[] headers,
                            byte[] responseBody, Throwable error) {
                        // Network failure only shows a toast. isObtainStoreId stays false.
                        Toast.makeText(GoodsDetailActivity.this, "英雄，你的网络不给力",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Requests the goods detail and fills the header views, the detail WebView, the favourite
     * label, the quiz views and the image pager from the reply.
     */
    private void getData() {

        // The random value is a decimal string in the range 1 (inclusive) to 11 (exclusive), for
        // example "7.318…". It makes each request differ from the previous one for the same goods.
        ApiParams params = new ApiParams().with("commend", "goods_detail")
                .with("goods_id", goods_id).with("member_id", member_id)
                .with("sign", sign)
                .with("random", (Math.random() * 10 + 1) + "");

        HttpUtils_2.post("https://www.mall.example/mobile/api.php", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers, byte[] responseBody) {
                        String info = new String(responseBody);
                        if (!TextUtils.isEmpty(info)) {
                            // analyticalJson always returns a Goods object. On a non-200 code or a
                            // JSON error it still returns, holding only the fields set before the
                            // failure.
                            goods = analyticalJson(info);
                            goods_name.setText(goods.getGoods_name());
                            goods_price.setText(goods.getGoods_store_price());
                            // The HTML description comes from the shop web page for this goods id,
                            // not from goods_body in the JSON.
                            tv_product_details
                                    .loadUrl(
                                            "http://www.mall.example/index.php?act=goods&m=1&goods_id="
                                                    + goods.getGoods_id());
                            goods_salenum.setText(goods.getSalenum());

                            // 收藏
                            if ("1".equals(goods.getIs_favorites())) {
                                // The label text itself is the favourite state: the attention
                                // handler in initData compares it with "已收藏" to decide between
                                // remove and add.
                                attention.setText("已收藏");
                            } else {
                                attention.setText("收藏");
                            }
                            // 竞猜
                            if ("1".equals(goods.getIs_quiz())) {
                                // Quiz goods show the quiz button and the end time. Otherwise the
                                // quiz button, old price and time rows are all hidden.
                                jingcai.setVisibility(View.VISIBLE);
                                // 原价是否大于0
                                if (!"0.00".equals(goods.getOld_quiz_price())) {
                                    // The values are compared as text, so only the exact string
                                    // "0.00" hides the old price row.
                                    oldprice_layout.setVisibility(View.VISIBLE);
                                    old_quiz_price.setText(goods
                                            .getOld_quiz_price());
                                }
                                time_layout.setVisibility(View.VISIBLE);
                                endtime.setText(goods.getQuiz_end_time());
                            } else {
                                jingcai.setVisibility(View.GONE);
                                oldprice_layout.setVisibility(View.GONE);
                                time_layout.setVisibility(View.GONE);
                            }

                            // The image list is non-null only when analyticalJson read at least
                            // one image entry. Calling initData also wires the cart, favourite,
                            // add-to-cart and spec handlers. shareUrl takes the first URL, which
                            // may be "" when that entry had no image_url.
                            if (goods.getGoods_image_more() != null) {
                                // 广告
                                initData(goods.getGoods_image_more());
                                shareUrl = goods.getGoods_image_more().get(0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                            Header[] headers,
                            byte[] responseBody, Throwable error) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the ShareSDK.initSDK call made on each share click.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * Opens the one-key share dialog with fixed promotional title, text and site fields, plus the
     * first goods image when one is known. The path of a local image file on external storage is
     * also given.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle("买特产，就来好物商城");
        // 分享文本
        oks.setText("阳春三月，激情送礼，好物商城隆重推出购物抽奖活动，4千元电动车等你驾驭！");
        // 图片的本地路径
        oks.setImagePath(Environment.getExternalStorageDirectory()
                + "/share_picture.png");
        if (shareUrl != null)
            oks.setImageUrl(shareUrl);
        oks.setUrl("http://www.mall.example/index.php?act=luckydraw");
        oks.setTitleUrl("http://www.mall.example/index.php?act=luckydraw");
        // 分享此内容的网站名称
        oks.setSite("好物商城");
        // 分享此内容的网站地址
        oks.setSiteUrl("http://www.mall.example/index.php?act=luckydraw");

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> res) {
                // Only a completed share is reported to the server. Errors and cancels are
                // ignored.
                userShareInfo(platform.getName());
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Reports a completed share for this member and the named platform. It builds its own
     * AsyncHttpClient and RequestParams instead of going through HttpUtils_2. Success is only
     * logged and failure is ignored.
     */
    private void userShareInfo(String platformName) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("commend", "user_share_info");
        params.put("member_id", member_id);
        params.put("sign", sign);
        params.put("platform_name", platformName);
        client.post("https://www.mall.example/mobile/api.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                Log.d("GoodsDetail", "成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            }
        });
    }

    // 解析获取详情数据
    private Goods analyticalJson(String string) {
        // Maps the goods_detail JSON onto a new Goods. Each getString or getJSONArray on a missing
        // key throws JSONException, which is caught at the end. Fields after that key stay unset.
        // As a side effect it sets choice_ll's visibility, which the buy, quiz and cart handlers
        // later test to decide whether a spec must be chosen first.
        Goods good = new Goods();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
            String code = jsonObject.getString("code");
            if ("200".equals(code)) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    good.setQuiz_end_time(data.getString("quiz_end_time"));// 结束时间
                    good.setIs_quiz(data.getString("is_quiz"));
                    good.setOld_quiz_price(data.getString("old_quiz_price"));// 以前价格
                    good.setGoods_id(data.getString("goods_id"));// 商品id
                    good.setGoods_name(data.getString("goods_name"));// 商品名
                    good.setGc_id(data.getString("gc_id"));
                    good.setGc_name(data.getString("gc_name"));
                    good.setBrand_id(data.getString("brand_id"));
                    good.setType_id(data.getString("type_id"));
                    good.setStore_id(data.getString("store_id"));
                    good.setSpec_open(data.getString("spec_open"));// 规格是否开启

                    good.setSpec_id(data.getString("spec_id"));// 规格id
                    // One entry per image object's image_url, with empty values kept as "". The
                    // list is attached inside the loop, so an empty array leaves the Goods' image
                    // list as it was.
                    JSONArray goods_image_more = data
                            .getJSONArray("goods_image_more");
                    // 商品图片集合
                    ArrayList<String> goods_image_mores = new ArrayList<String>();
                    if (goods_image_more != null) {
                        for (int i = 0; i < goods_image_more.length(); i++) {
                            String goods_image_mo = goods_image_more
                                    .getJSONObject(i).getString("image_url");
                            if (TextUtils.isEmpty(goods_image_mo)) {
                                goods_image_mo = "";
                            }
                            goods_image_mores.add(goods_image_mo);
                            good.setGoods_image_more(goods_image_mores);
                        }
                    }
                    good.setGoods_store_price(data
                            .getString("goods_store_price"));// 商品价格
                    good.setGoods_store_price_interval(data
                            .getString("goods_store_price_interval"));// 商品指定规格价格
                    good.setGoods_serial(data.getString("goods_serial"));
                    good.setGoods_show(data.getString("goods_show"));
                    good.setGoods_click(data.getString("goods_click"));// 商品点击
                    good.setGoods_state(data.getString("goods_state"));
                    good.setGoods_commend(data.getString("goods_commend"));
                    good.setGoods_add_time(data.getString("goods_add_time"));
                    good.setGoods_keywords(data.getString("goods_keywords"));// 商品关键字
                    good.setGoods_description(data
                            .getString("goods_description"));
                    good.setGoods_body(data.getString("goods_body"));// 商品内容
                    good.setGoods_body_html(data.getString("goods_body_html"));
                    good.setGoods_col_img(data.getString("goods_col_img"));
                    good.setGoods_starttime(data.getString("goods_starttime"));// 开始时间
                    good.setGoods_endtime(data.getString("goods_endtime"));// 结束时间
                    good.setGoods_form(data.getString("goods_form"));
                    good.setTransport_id(data.getString("transport_id"));
                    good.setPy_price(data.getString("py_price"));
                    good.setKd_price(data.getString("kd_price"));
                    good.setEs_price(data.getString("es_price"));
                    good.setCity_id(data.getString("city_id"));
                    good.setProvince_id(data.getString("province_id"));
                    good.setGoods_close_reason(data
                            .getString("goods_close_reason"));
                    good.setGoods_store_state(data
                            .getString("goods_store_state"));
                    good.setCommentnum(data.getString("commentnum"));
                    good.setSalenum(data.getString("salenum"));// 商品已销售
                    good.setGoods_collect(data.getString("goods_collect"));// 商品收藏
                    good.setGoods_goldnum(data.getString("goods_goldnum"));
                    good.setGoods_isztc(data.getString("goods_isztc"));
                    good.setGoods_ztcstate(data.getString("goods_ztcstate"));
                    good.setGoods_ztcstartdate(data
                            .getString("goods_ztcstartdate"));
                    good.setGoods_ztclastdate(data
                            .getString("goods_ztclastdate"));
                    good.setGroup_flag(data.getString("group_flag"));// 是否是团购
                    good.setGroup_price(data.getString("group_price"));// 团购价格
                    good.setXianshi_flag(data.getString("xianshi_flag"));
                    good.setXianshi_discount(data
                            .getString("xianshi_discount"));
                    good.setGoods_transfee_charge(data
                            .getString("goods_transfee_charge"));
                    good.setIs_favorites(data.getString("is_favorites"));// 是否收藏

                    GoodsSpecifications goodsSpecification;
                    ArrayList<GoodsSpecifications> goodsSpecifications = new ArrayList<GoodsSpecifications>();
                    Specifications specification;
                    ArrayList<Specifications> specifications;
                    // 规格
                    JSONArray goods_spec = data.getJSONArray("goods_spec");
                    // Zero spec groups hides the spec row. Otherwise the row is shown and every
                    // group is parsed.
                    if (goods_spec != null) {
                        if (goods_spec.length() < 1) {
                            // 没有规格
                            choice_ll.setVisibility(View.GONE);
                        } else {
                            choice_ll.setVisibility(View.VISIBLE);
                            // Each group becomes one GoodsSpecifications holding its spec_name and
                            // one Specifications (id, name) per spec_arr entry. Example: a group
                            // with two values yields one entry holding two options.
                            for (int i = 0; i < goods_spec.length(); i++) {
                                goodsSpecification = new GoodsSpecifications();

                                JSONObject object = goods_spec.getJSONObject(i);
                                goodsSpecification.setSpec_name(object
                                        .getString("spec_name"));

                                specifications = new ArrayList<Specifications>();
                                JSONArray spec_arr = object
                                        .getJSONArray("spec_arr");

                                for (int j = 0; j < spec_arr.length(); j++) {
                                    specification = new Specifications();
                                    JSONObject spec = spec_arr.getJSONObject(j);

                                    specification.setId(spec.getString("id"));// 规格标识
                                    specification.setName(spec
                                            .getString("name"));
                                    specifications.add(specification);
                                }
                                goodsSpecification
                                        .setSpecifications(specifications);
                                goodsSpecifications.add(goodsSpecification);
                            }
                        }
                    } else {
                        choice_ll.setVisibility(View.GONE);
                    }
                    // Set even when empty, so the chooser always receives a list.
                    good.setGoodsSpecifications(goodsSpecifications);

                    SkuSpec spect;
                    ArrayList<SkuSpec> specs = new ArrayList<SkuSpec>();
                    // SKU table: each pid (the chosen option combination) maps to a spec_id and a
                    // stock value. onActivityResult searches this list.
                    JSONArray spec = data.getJSONArray("spec");
                    if (spec != null) {
                        for (int i = 0; i < spec.length(); i++) {
                            spect = new SkuSpec();
                            JSONObject jsonObject2 = spec.getJSONObject(i);
                            spect.setPid(jsonObject2.getString("pid"));
                            spect.setSpec_id(jsonObject2.getString("spec_id"));
                            spect.setSpec_goods_storage(jsonObject2
                                    .getString("spec_goods_storage"));
                            specs.add(spect);
                        }
                    }

                    good.setSpecs(specs);

                }
            } else {
                // Non-200 reply: show the server's msg if present. A missing msg key throws and is
                // caught below.
                String msg = jsonObject.getString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(GoodsDetailActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after an exception, so callers get a partly filled object rather than
        // null.
        return good;
    }

    /**
     * Built in initView and used only by initData, so initView must run first.
     */
    private DisplayImageOptions options;

    // 填充广告数据
    private void initData(ArrayList<String> arr) {
        // 准备广告图片
        final ArrayList<String> arrImg = arr;

        // Builds one pager page per image URL and one dot per page, then registers the handlers
        // that need the parsed goods. The images load asynchronously into their ImageViews.
        goods_pager.setVisibility(View.VISIBLE);

        // 轮播圆点
        findViewById(R.id.viewGroup).setVisibility(View.VISIBLE);
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);

        // 用于保存广告条目
        List<View> advPics = new ArrayList<View>();

        // Each page's tag is its index in the list.
        if (arrImg.size() != 0) {// 判断 解析数据list是否为空
            // for循环 填充广告条目
            for (int i = 0; i < arrImg.size(); i++) {
                ImageView img = new ImageView(this);
                ImageLoader.getInstance().displayImage(arrImg.get(i), img,
                        options);
                img.setTag(i);
                advPics.add(img);// 添加到对应广告条目
            }

            // The dot array has the same length as the page list, so onPageSelected can index it
            // with the page number.
            imageViews = new ImageView[advPics.size()];
            for (int i = 0; i < advPics.size(); i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the dot gap is 20 px whatever the screen density.
                params.setMargins(10, 0, 10, 0);
                imageView.setLayoutParams(params);
                imageView.setPadding(0, 0, 0, 0);
                imageViews[i] = imageView;
                // The first dot starts focused, matching the pager's initial page 0.
                if (i == 0) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.banner_dian_focus);
                } else {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.banner_dian_blur);
                }
                group.addView(imageViews[i]);
            }
            goods_pager.setAdapter(new AdvAdapter(advPics));
            goods_pager.setOnPageChangeListener(new GuidePageChangeListener());
        } else {
            // 加载一张默认的图片
            ImageView img = new ImageView(this);
            // An empty list shows a single placeholder page, and no dot views are created.
            img.setImageResource(R.drawable.goods_image_placeholder);
            advPics.add(img);
            goods_pager.setAdapter(new AdvAdapter(advPics));
            goods_pager.setOnPageChangeListener(new GuidePageChangeListener());
        }

        // Repeats the title and back handler already set in initView.
        titleTextView.setText("商品详情");

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Opens the cart screen. No login check is made here.
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(GoodsDetailActivity.this,
                        CartActivity.class);
                startActivity(in);
            }
        });

        // Logged in: a label of "已收藏" (favourited) removes the favourite, and any other label adds
        // it. Not logged in: open the login screen.
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(member_id) && !TextUtils.isEmpty(sign)) {
                    if (!TextUtils.isEmpty(member_id)
                            && !TextUtils.isEmpty(sign)) {
                        // 收藏逻辑
                        if ("已收藏".equals(attention.getText().toString())) {
                            deleteshoucang();
                        } else {
                            addshoucang();
                        }
                    } else {
                        Toast.makeText(GoodsDetailActivity.this, "请登录后操作",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent in = new Intent();
                    in.setClass(GoodsDetailActivity.this, Loginactivity.class);
                    startActivity(in);
                }
            }
        });

        // Add-to-cart flow: own-goods check, re-read the credentials from preferences, then either
        // choose a spec first or post add_cart.
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                
                if (isObtainStoreId && member_id != null && sign != null
                        && storeId.equals(goods.getStore_id())) {

                    Toast.makeText(GoodsDetailActivity.this, "你不能购买自己的商品",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The credentials are re-read here, so a login completed elsewhere takes
                    // effect even without onResume.
                    member_id = PreferencesUtils.getString(
                            GoodsDetailActivity.this, "member_id");
                    sign = PreferencesUtils.getString(GoodsDetailActivity.this,
                            "sign");

                    if (!TextUtils.isEmpty(member_id)
                            && !TextUtils.isEmpty(sign)) {
                        // 加入购物车逻辑
                        // 尚未选择规格时先选择规格

                        if (View.VISIBLE == choice_ll.getVisibility()) {
                            // Nothing chosen yet on a goods with specs: only the chooser opens.
                            // The item is added on a later tap, once spec_id has been set.
                            if ("-1".equals(spec_id)) {
                                Intent in = new Intent(
                                        GoodsDetailActivity.this,
                                        GoodsDetailPropertyChoice.class);
                                in.putExtra("price", goods_price.getText()
                                        .toString());
                                in.putExtra("imageUrl", imageUrl);
                                in.putExtra("Specifications",
                                        goods.getGoodsSpecifications());
                                startActivityForResult(in, 100);
                                GoodsDetailActivity.this.overridePendingTransition(
                                        R.anim.push_down_in,
                                        R.anim.push_down_out);
                            } else {
                                // Only an empty spec_id (goods without a SKU list) falls back to
                                // the goods' own spec id.
                                if (TextUtils.isEmpty(spec_id)) {
                                    spec_id = goods.getSpec_id();
                                }
                                getaddcardata(member_id, sign, spec_id);
                            }
                        } else {
                            // No spec row: "-1" or empty becomes the goods' own spec id before
                            // posting.
                            if (TextUtils.isEmpty(spec_id)
                                    || "-1".equals(spec_id)) {
                                spec_id = goods.getSpec_id();
                            }
                            getaddcardata(member_id, sign, spec_id);

                        }
                    } else {
                        Intent in = new Intent();
                        in.setClass(GoodsDetailActivity.this, Loginactivity.class);
                        startActivity(in);
                    }

                }
            }
        });

        // 规格
        goods_choice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Always opens the chooser with the displayed price and the spec groups. Its
                // result comes back through onActivityResult with request code 100.
                Intent in = new Intent(GoodsDetailActivity.this,
                        GoodsDetailPropertyChoice.class);
                in.putExtra("price", goods_price.getText().toString());
                in.putExtra("imageUrl", imageUrl);
                in.putExtra("Specifications", goods.getGoodsSpecifications());
                startActivityForResult(in, 100);
                GoodsDetailActivity.this.overridePendingTransition(
                        R.anim.push_down_in, R.anim.push_down_out);
            }
        });

    }

    // ViewPager适配器
    private class AdvAdapter extends PagerAdapter {
        /**
         * Pager adapter over a fixed list of views built in initData. instantiateItem adds the
         * view to the container and returns it, so isViewFromObject can compare by identity, and
         * destroyItem removes the same view.
         */
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Uses the container-as-View overloads of PagerAdapter.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // One page per view in the list, or one for the placeholder.
            return views.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);

            // The view itself serves as the page key.
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // There is no adapter state to save, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    // 监听广告页面改变事件
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Marks the selected page's dot focused and every other dot blurred. Example: with 3
            // dots and page 1 selected, dots 0 and 2 show blur and dot 1 shows focus.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0]
                        .setBackgroundResource(R.drawable.banner_dian_focus);
                if (arg0 != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }
    }

    /**
     * "-1" means no spec chosen yet, "" means the goods has no SKU list, and any other value is
     * the chosen SKU's spec id sent with orders and cart adds.
     */
    private String spec_id = "-1";// 规格id
    /**
     * Kept as a string because it is passed straight into extras and request params.
     */
    private String num = "1";// 数量

    /**
     * Handles the chooser's reply: result code 10 carries the chosen property, display text,
     * quantity and quantity text. The request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10) {
            property = data.getStringExtra("property");
            String text = data.getStringExtra("text");
            num = data.getStringExtra("cart_num");
            String num_text = data.getStringExtra("num_text");

            // 已选择
            if (goods.getSpecs() != null) {
                // Takes the spec_id of the first SkuSpec whose pid equals property. If none
                // matches, spec_id keeps its previous value, which can still be "-1".
                if (goods.getSpecs().size() >= 1) {
                    // 按所选属性查找规格id
                    for (int i = 0; i < goods.getSpecs().size(); i++) {
                        String skuIdString = goods.getSpecs().get(i).getPid();
                        if (skuIdString.equals(property)) {
                            spec_id = goods.getSpecs().get(i).getSpec_id();
                            break;
                        }
                    }

                } else {
                    // 没有规格
                    spec_id = "";
                }
            } else {
                spec_id = "";
            }
            // Strips leading commas from the chosen text. Example: ",,Red,L" becomes "Red,L", and
            // the row reads "Red,L; " followed by num_text. A text of length 1 is left as it is.
            if (null != text && text.length() > 1) {
                while (",".equals(text.substring(0, 1))) {
                    text = text.substring(1, text.length());
                }
            }
            goods_choice.setText(text + "; " + num_text);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 添加到购物车
    private void getaddcardata(String member_id, String sign, String spec_id2) {
        // Posts add_cart for this goods with the given spec and the shared num. Appending "" turns
        // each value into a String, and a null value into the text "null".
        ApiParams params = new ApiParams().with("commend", "add_cart")
                .with("member_id", member_id).with("sign", sign)
                .with("store_id", goods.getStore_id() + "")
                .with("goods_id", goods.getGoods_id() + "")
                .with("spec_id", spec_id2 + "").with("goods_num", num + "");

        HttpUtils_2.post("https://www.mall.example/mobile/api.php", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers, byte[] responseBody) {
                        // The response is decoded with the default charset. An empty body counts
                        // as failure.
                        String info = new String(responseBody);
                        if (!TextUtils.isEmpty(info)) {
                            analyticalAddCartJson(info);
                        } else {
                            Toast.makeText(GoodsDetailActivity.this, "添加购物车失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                            Header[] headers,
                            byte[] responseBody, Throwable error) {
                        Toast.makeText(GoodsDetailActivity.this, "添加购物车失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the server's msg for both success and failure codes. On failure with an empty msg it
     * falls back to "添加购物车失败" (add to cart failed). A missing msg key is caught and shows nothing.
     */
    private void analyticalAddCartJson(String string) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
            String code = jsonObject.getString("code");
            if ("200".equals(code)) {
                String msg = jsonObject.getString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(GoodsDetailActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                String msg = jsonObject.getString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(GoodsDetailActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GoodsDetailActivity.this, "添加购物车失败",
                            Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 添加收藏
    private void addshoucang() {

        // Adds the goods to the member's favourites. Any successful HTTP response flips the label
        // to favourited without reading the body, and a failure leaves the label unchanged.
        ApiParams params = new ApiParams().with("commend", "add_favorites")
                .with("member_id", member_id).with("sign", sign)
                .with("goods_id", goods.getGoods_id());

        HttpUtils_2.post("https://www.mall.example/mobile/api.php", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers, byte[] responseBody) {
                        attention.setText("已收藏");
                    }

                    @Override
                    public void onFailure(int statusCode,
                            Header[] headers,
                            byte[] responseBody, Throwable error) {
                    }
                });
    }

    // 取消收藏
    private void deleteshoucang() {
        // Removes the favourite. A successful HTTP response resets the label to "收藏", and a
        // failure leaves it as favourited.
        ApiParams params = new ApiParams().with("commend", "del_favorites")
                .with("member_id", member_id).with("sign", sign)
                .with("goods_id", goods.getGoods_id());
        HttpUtils_2.post("https://www.mall.example/mobile/api.php", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers, byte[] responseBody) {
                        attention.setText("收藏");
                    }

                    @Override
                    public void onFailure(int statusCode,
                            Header[] headers,
                            byte[] responseBody, Throwable error) {
                    }
                });
    }

    /**
     * Loads every followed link into the same WebView. Returning true tells the WebView the URL
     * has been handled.
     */
    private class MyBrower extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Opens the login screen when either credential is empty, and does nothing otherwise.
     */
    private void denglu() {
        if (TextUtils.isEmpty(member_id) || TextUtils.isEmpty(sign)) {
            Intent in = new Intent();
            in.setClass(GoodsDetailActivity.this, Loginactivity.class);
            startActivity(in);
        }
    }
}
