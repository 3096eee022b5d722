/*
 * Shows the delivery options passed in by the caller and returns the one the user picks. The list
 * arrives under the extra "Transport" as a serializable ArrayList of string maps. It is rendered
 * by the inner TansPortAdapter through ViewHolder-cached rows. Tapping an option with a usable
 * price sends its abbreviation, price and name back with result code 1. The screen reuses the
 * address-list layout and hides that layout's new-address view.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 配送方式
 */

public class TransportActivity extends Activity{
    ListView listView;
    TextView textview;
    private ImageView back;
    private TextView name;

    TansPortAdapter adapter;

    String member_id;
    String sign;
    /**
     * Replaced in onCreate by the intent extra, so this is null when the caller sends no
     * "Transport" extra.
     */
    ArrayList<HashMap<String,String>> transportList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivinginfo);

        member_id = PreferencesUtils.getString(TransportActivity.this,"member_id");
        sign = PreferencesUtils.getString(TransportActivity.this,"sign");
        // The cast is unchecked. The extra must be an ArrayList of HashMap<String,String> using
        // the "tansport_" keys read below.
        transportList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("Transport");
        findViewById();
        initView();
    }

    private void findViewById(){
        listView = (ListView)findViewById(R.id.list);
        textview = (TextView)findViewById(R.id.newadress);
        back = (ImageView)findViewById(R.id.back);
        name = (TextView) findViewById(R.id.name);
        // Hiding this view keeps the address layout's new-address entry off this screen.
        textview.setVisibility(View.GONE);
    }

    private void initView(){
        // With a null or empty list no adapter is set and the list stays blank.
        if (transportList != null && !transportList.isEmpty()){
            adapter = new TansPortAdapter(transportList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }


        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(TransportActivity.this,AddAddressActivity.class);
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        name.setText("配送方式");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                String transportPrice = transportList.get(postion).get("tansport_price");
                // An empty price or the text "null" in any case marks an option as unavailable.
                // The user gets a "not supported yet" toast and the screen stays open.
                if (TextUtils.isEmpty(transportPrice) || "null".equalsIgnoreCase(transportPrice)){
                    Toast.makeText(TransportActivity.this, "暂不支持", Toast.LENGTH_SHORT).show();
                }else {
                    Intent i = new Intent();
                    // The ""+ turns a missing value into the text "null". The key spelling must
                    // match what the caller put in each map.
                    i.putExtra("tansport_abbreviation", "" + transportList.get(postion).get("tansport_abbreviation"));
                    i.putExtra("tansport_price", "" + transportList.get(postion).get("tansport_price"));
                    i.putExtra("tansport_name", "" + transportList.get(postion).get("tansport_name"));
                    setResult(1,i);
                    finish();
                }
            }
        });

    }

    /**
     * Caches a row's two TextViews in that row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tansport_name;
        private TextView tansport_price;
    }

    class TansPortAdapter extends BaseAdapter{
        /**
         * This holds the activity's transportList instance, so positions here match those used in
         * the click listener.
         */
        ArrayList<HashMap<String,String>> transport = null;

        public TansPortAdapter(ArrayList<HashMap<String, String>> transport) {
            this.transport = transport;
        }


        @Override
        public int getCount() {
            return transport.size();
        }

        @Override
        public Object getItem(int position) {
            return transport.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(TransportActivity.this, R.layout.tansport_item, null);
                holder = new ViewHolder();
                holder.tansport_name = (TextView) convertView.findViewById(R.id.tansport_name);
                holder.tansport_price = (TextView) convertView.findViewById(R.id.tansport_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (transport != null) {
                holder.tansport_name.setText(transport.get(position).get("tansport_name"));
                String transportPrice = transport.get(position).get("tansport_price");
                // Uses the same rule as the click listener, so a row shown as unsupported also
                // refuses selection.
                if (TextUtils.isEmpty(transportPrice) || "null".equalsIgnoreCase(transportPrice)){
                    holder.tansport_price.setText("暂不支持");
                }else {
                    holder.tansport_price.setText(transportPrice);
                }
            }

            return convertView;
        }
    }
}
