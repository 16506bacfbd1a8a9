/*
 * Binds ControlButton items into RecyclerView rows, choosing an icon resource for btn_img and
 * passing getAnotherName for btn_name. An empty location selects the on-style icons, and anything
 * else selects the default-style ones. Within each style the first four positions fall back to a
 * per-position radio_button image when the image path is empty or "0". Every other image path, and
 * every position from 4 up, goes through a numeric code lookup.
 */
package com.zenvevan.wb.ictrlk1.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvevan.wb.ictrlk1.R;
import com.zenvevan.wb.ictrlk1.b.ControlButton;
import com.zhy.a.a.a.c;
import com.zhy.a.a.a_2;
import com.zhy.a.a.b_2;

import java.util.List;

public class RadioAdapter extends a_2<ControlButton> implements b_2.a_2{

    private List<ControlButton> items;
    private Context context;

    public RadioAdapter(Context context, int layoutId, List<ControlButton> datas) {
        super(context, layoutId, datas);
        this.items=datas;
        this.context=context;
    }

    /**
     * Maps a numeric icon code to an on-style drawable. The empty string is rewritten to "00",
     * which parses to 0 and gives default_on. Codes 0 and 1 both give default_on, 2 to 6 give
     * book, write, cook, movie and moon, and any other number gives 0. Null or non-numeric text
     * makes Integer.parseInt throw NumberFormatException.
     */
    private int getOnIconRes(String iconName){
        int res=R.drawable.default_on;
        if("".equals(iconName)&&iconName.isEmpty()){
            iconName="00";
        }
        // Leading zeros are accepted: "05" parses to 5 and selects movie_on.
        switch (Integer.parseInt(iconName)){
            case 0:
                res=R.drawable.default_on;
                break;
            case 1:
                res=R.drawable.default_on;
                break;
            case 2:
                res=R.drawable.book_on;
                break;
            case 3:
                res=R.drawable.write_on;
                break;
            case 4:
                res=R.drawable.cook_on;
                break;
            case 5:
                res=R.drawable.movie_on;
                break;
            case 6:
                res=R.drawable.moon_on;
                break;
            default:
                res=0;
                break;
        }
        return res;
    }
    /**
     * Default-style counterpart of getOnIconRes, with the same empty-to-"00" rewrite and parse.
     * Code 1 gets its own radio_default_defalut, and a code outside 0 to 6 leaves res at 0 because
     * there is no default case.
     */
    private int getDefaultIconRes(String iconName){
        int res=0;
        if("".equals(iconName)&&iconName.isEmpty()){
            iconName="00";
        }
        switch (Integer.parseInt(iconName)){
            case 0:
                res=R.drawable.default_defalut;
                break;
            case 1:
                res=R.drawable.radio_default_defalut;
                break;
            case 2:
                res=R.drawable.radio_book_default;
                break;
            case 3:
                res=R.drawable.radio_write_default;
                break;
            case 4:
                res=R.drawable.radio_cook_defalut;
                break;
            case 5:
                res=R.drawable.movie_defalut;
                break;
            case 6:
                res=R.drawable.moon_defalut;
                break;
        }
        return res;
    }
    @Override
    protected void a(c holder, ControlButton p, int position) {
        // Only the empty string selects this branch, so a null location takes the default-style
        // branch.
        if("".equals(p.getLocation())){
            // Each of positions 0 to 3 has its own placeholder for an unset code. For example,
            // position 2 with image path "" shows radio_button3, while position 2 with "4" shows
            // cook_on.
            switch (position){
                case 0:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button1);
                    }else{
                        holder.a(R.id.btn_img,getOnIconRes(p.getImagePath()));
                    }
                    break;
                case 1:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button2);
                    }else{
                        holder.a(R.id.btn_img,getOnIconRes(p.getImagePath()));
                    }
                    break;
                case 2:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button3);
                    }else{
                        holder.a(R.id.btn_img,getOnIconRes(p.getImagePath()));
                    }
                    break;
                case 3:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button4);
                    }else{
                        holder.a(R.id.btn_img,getOnIconRes(p.getImagePath()));
                    }
                    break;
                // Position 4 and beyond have no placeholder: an empty path becomes code 0, and "0"
                // is also code 0, so both show default_on.
                default:
                    holder.a(R.id.btn_img,getOnIconRes(p.getImagePath()));
                    break;
            }
        }else{
            // Mirrors the on-style branch, using the default placeholders and getDefaultIconRes;
            // for example, position 1 with "6" shows moon_defalut.
            switch (position){
                case 0:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button1_defalut);
                    }else{
                        holder.a(R.id.btn_img,getDefaultIconRes(p.getImagePath()));
                    }
                    break;
                case 1:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button2_defalut);
                    }else{
                        holder.a(R.id.btn_img,getDefaultIconRes(p.getImagePath()));
                    }
                    break;
                case 2:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button3_defalut);
                    }else{
                        holder.a(R.id.btn_img,getDefaultIconRes(p.getImagePath()));
                    }
                    break;
                case 3:
                    if("".equals(p.getImagePath())||"0".equals(p.getImagePath())){
                        holder.a(R.id.btn_img,R.drawable.radio_button4_default);
                    }else{
                        holder.a(R.id.btn_img,getDefaultIconRes(p.getImagePath()));
                    }
                    break;
                default:
                    // An empty or "0" path here resolves through code 0 to default_defalut.
                    holder.a(R.id.btn_img,getDefaultIconRes(p.getImagePath()));
                    break;
            }
        }

        // btn_name gets getAnotherName on every row, whichever icon branch ran.
        holder.a(R.id.btn_name,p.getAnotherName());
    }

    /**
     * Left empty, so this callback does nothing.
     */
    @Override
    public void a(View view, RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public boolean b(View view, RecyclerView.ViewHolder viewHolder, int i) {
        // Always returns false.
        return false;
    }
}
