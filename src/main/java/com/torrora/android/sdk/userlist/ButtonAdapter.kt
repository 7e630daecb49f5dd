/*
 * Fills each cell of a user-center grid with a UserCenterButton's name, icon and red-dot badge.
 * Recycled views are reused, and a new one is inflated only when none is supplied. Resource id 0
 * is passed to ArrayAdapter because getView inflates its own layout.
 */
package com.torrora.android.sdk.userlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.innerbean.UserCenterButton
import com.torrora.android.sdk.util.ImageLoader

class ButtonAdapter(context: Context, buttons: List<UserCenterButton>) : ArrayAdapter<UserCenterButton>(context, 0, buttons) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var currentItemView = convertView
        //设置界面显示
        if (currentItemView == null) {
            // attachToRoot is false: the parent only supplies layout params, and the adapter view
            // attaches the row itself.
            currentItemView = LayoutInflater.from(context).inflate(R.layout.qg_view_user_center_grid_view_button_item, parent, false)
        }
        // When getItem returns null, the view is returned unfilled and a recycled view keeps its
        // old content.
        val item = getItem(position)
        item?.let {
            currentItemView?.findViewById<TextView?>(R.id.tv_)?.run { text = it.name }
            val imgIcon = currentItemView?.findViewById<ImageView?>(R.id.img_)
            ImageLoader.load(context, imgIcon, it.icon)
            // The red dot is visible only when showRedNotification is true, and is otherwise
            // removed from layout.
            currentItemView?.findViewById<ImageView?>(R.id.iv_red_point)?.visibility = if (!it.showRedNotification) View.GONE else View.VISIBLE
        }
        // Never null here, because a null convertView was replaced by an inflated view above.
        return currentItemView!!
    }
}
