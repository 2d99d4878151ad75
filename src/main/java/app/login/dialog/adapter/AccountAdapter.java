/*
 * Backs a list of saved accounts with one row per AccountInfo, showing its user name and a delete
 * icon. Rows are recycled through a view holder stored as the view's tag. Deleting a row removes
 * the account from AccountStore by uid, removes it from the list passed to the constructor (the
 * caller's own list), and then refreshes the view. The context must be an Activity, because rows
 * are inflated with its layout inflater.
 */
package app.login.dialog.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.utils.AccountStore;
import com.talroto.sdk.msdk.utils.LayoutUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    private Context context;
    private List<AccountInfo> accounts;
    public AccountAdapter(Context context,
                          List<AccountInfo> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    /**
     * A null list counts as zero rows, and getItem then returns null.
     */
    @Override public int getCount() {
        if (accounts != null) {
            return accounts.size();
        } else {
            return 0;
        }
    }

    @Override public Object getItem(int position) {
        if (accounts != null) {
            return accounts.get(position);
        } else {
            return null;
        }
    }

    @Override public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    @Override public View getView(final int position, View convertView,
                                  ViewGroup parent) {
        AccountViewHolder holder;
        // Inflation and view lookup happen only for new rows. Recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(
                    LayoutUtil.getIdByName("sim_account_item", "layout",
                            context), null);
            holder = new AccountViewHolder();
            holder.accountText = convertView
                    .findViewById(LayoutUtil.getIdByName("account", "id",
                            context));
            holder.deleteButton = convertView
                    .findViewById(LayoutUtil.getIdByName("delete", "id",
                            context));
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        // Children are made non-focusable so the list row itself can still receive item clicks.
        holder.accountText.setFocusable(false);
        holder.accountText.setText(accounts.get(position).getUname());
        holder.deleteButton.setFocusable(false);
        // A fresh listener is attached on each bind and captures this bind's position. The account
        // is deleted from the store first, then removed from the list, then notifyDataSetChanged
        // updates getCount.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AccountStore accountStore = new AccountStore(context);
                accountStore.delete(context, accounts.get(position).getUid());
                accounts.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Holds a row's two child views so recycled rows skip findViewById. Its private fields remain
     * reachable from the enclosing adapter.
     */
    public class AccountViewHolder {
        private TextView accountText;
        private ImageView deleteButton;
    }

}
