/*
 * Binds a list of BLE scan results into RecyclerView rows, one per ScanResult. Each row gets the
 * device name for id_item_left and, for id_item_right, either the NoConected string or an empty
 * string, chosen by bond state. The remaining overrides only pass through to the base class or do
 * nothing.
 */
package com.zenvevan.wb.ictrlk1.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.clj.fastble.data.ScanResult;
import com.zenvevan.wb.ictrlk1.R;
import com.zhy.a.a.a.c;
import com.zhy.a.a.a_2;
import com.zhy.a.a.b_2;

import java.util.List;

/**
 * One row per scanned device: its name and whether it is bonded.
 */
public class DeviceAdapter extends a_2<ScanResult> implements b_2.a_2 {
    /**
     * Kept only to resolve the NoConected string resource in bindDevice.
     */
    private Context context;
    public DeviceAdapter(Context context, int layoutId, List<ScanResult> datas) {
        super(context, layoutId, datas);
        this.context=context;
    }

    /**
     * Forwards the holder, the scan result and the position unchanged to bindDevice.
     */
    @Override
    protected void a(c holder, ScanResult o, int position) {
        bindDevice(holder, o, position);
    }

    @Override
    public void a(c holder, int position) {
        // Passes straight through to the base class.
        super.a(holder, position);
    }

    protected void bindDevice(c holder, ScanResult result, int position){
        holder.a(R.id.id_item_left,result.getDevice().getName());
        // Non-bonded devices show the not-connected text in id_item_right. Bonded devices clear
        // it, because a recycled row may still hold it.
        if (result.getDevice().getBondState() != BluetoothDevice.BOND_BONDED){
            holder.a(R.id.id_item_right,context.getString(R.string.NoConected));
        } else {
            holder.a(R.id.id_item_right,"");
        }
    }
    @Override
    public c a(ViewGroup parent, int viewType) {
        // Passes straight through to the base class.
        return super.a(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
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
