/*
 * Shows a grid of 30 generated items and opens GoodsDetailActivity when any cell is tapped. Each
 * item is an IndexGalleryItemData whose price text is "商品" followed by its index, from 0 to 29.
 * The items are handed to TypeAdapter. The tapped position is not passed on, so every cell opens
 * the same screen with no extras.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.TypeAdapter;
import com.daldadex.yake.entity.IndexGalleryItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详情列表
 */
public class TypeDetail extends Activity{
    GridView gridView;
    TypeAdapter adapterGridview;
    List<IndexGalleryItemData> gridview_list = new ArrayList<>();

    RadioButton zonghe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.type_detail);

        gridView = (GridView) findViewById(R.id.detail_grid);

        zonghe = (RadioButton) findViewById(R.id.zonghe);

        // Each pass sets only the price text. With i = 7 that text is "商品7".
        for(int i = 0 ; i <30;i++){
            IndexGalleryItemData data = new IndexGalleryItemData();
            data.setPrice("商品" + i);
            gridview_list.add(data);
        }

        adapterGridview = new TypeAdapter(this, gridview_list);
        gridView.setAdapter(adapterGridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activityintnet(GoodsDetailActivity.class, null);
            }
        });
    }

    /**
     * Starts cls from this screen and adds s as the "content" extra only when it is non-empty. The
     * null passed from the grid click therefore adds no extra.
     */
    private void activityintnet(Class<?> cls,String s){
        Intent i = new Intent();
        i.setClass(TypeDetail.this, cls);
        if(!TextUtils.isEmpty(s)){
            i.putExtra("content",s);
        }
        startActivity(i);
    }
}
