/*
 * RecyclerView adapter that shows one MAC string per row from the list it was given. The list is
 * held, not copied, so whoever changes it must call the adapter's notify methods afterwards. Each
 * ViewHolder is its row's click listener. It forwards a tap, with the holder's current adapter
 * position, to the ItemClickListener set through setClickListener. The owner maps that position
 * back to a MAC with getItem.
 */
package pl.fenlenor.lab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of DeviceSelectActivity: one MAC address a row; a tap goes to the click listener with the
 * row's position.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    private final List<String> devices;
    private final LayoutInflater inflater;
    private ItemClickListener clickListener;

    DeviceListAdapter(Context context, List<String> devices) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent supplies only the
        // layout params.
        return new ViewHolder(inflater.inflate(R.layout.device_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvDeviceMac.setText(devices.get(position));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    String getItem(int position) {
        return devices.get(position);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvDeviceMac;

        ViewHolder(View itemView) {
            super(itemView);
            tvDeviceMac = itemView.findViewById(R.id.tvDeviceMac);
            // Holders are reused for other positions, so the position is read at click time, not
            // at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition returns NO_POSITION (-1) when the row is no longer in the
                // adapter, so the listener receives -1 in that case.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
