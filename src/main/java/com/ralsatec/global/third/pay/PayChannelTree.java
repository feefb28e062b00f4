/*
 * Groups payment channels whose type has a parent into one selectable node per parent, so a family
 * of sub-channels shows as a single entry. genList builds the mixed list of plain channels and
 * trees. A UI then reads getChildrenTitle and calls sel with the chosen index, after which getType
 * and getPayChannel resolve to the selected child.
 */
package com.ralsatec.global.third.pay;

import android.content.Context;

import com.ralsatec.global.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelTree extends PayChannel {
	private Context context;
	private List<PayChannel> children;
	/**
	 * Last index passed to sel, kept even when out of range; -1 before any selection.
	 */
	private int sel;
	/**
	 * Child chosen by sel, or null when nothing is chosen or the index was out of range.
	 */
	private PayChannel child;

	public PayChannelTree(PayChannel payChannel, Context context) {
		// Takes the parent type of the first channel, so the tree reports the family type until a
		// child is selected.
		this.type = payChannel.type.getParent();
		this.context = context;
		this.children = new ArrayList<PayChannel>(1);
		this.children.add(payChannel);
		this.sel = -1;
	}

	private void add(PayChannel payChannel) {
		children.add(payChannel);
	}

	public static List<PayChannel> genList(List<PayChannel> payChannels, Context context) {
		return genList(payChannels.toArray(new PayChannel[0]), context);
	}

	/**
	 * Keeps only channels whose type is supported and that are valid for this device type.
	 * Example: [A, P1, B, P2], where P1 and P2 share parent P, gives [A, tree(P: P1, P2), B]; the
	 * tree sits where its first member appeared and later members join it.
	 */
	public static List<PayChannel> genList(PayChannel[] payChannels, Context context) {
		int deviceType = DeviceUtils.getDeviceType(context);
		List<PayChannel> ret = new ArrayList<PayChannel>();

		if (payChannels != null) {
			List<PayChannelTree> trees = new ArrayList<PayChannelTree>();

			for (PayChannel payChannel : payChannels) {
				if (payChannel.getType().isSupport() && payChannel.isValid(deviceType)) {
					PayType parent = payChannel.type.getParent();

					if (parent != null) {
						PayChannelTree tree = null;

						for (PayChannelTree node : trees) {
							if (node.type == parent) {
								tree = node;

								break;
							}
						}

						if (tree == null) {
							tree = new PayChannelTree(payChannel, context);
							trees.add(tree);
							ret.add(tree);
						} else {
							tree.add(payChannel);
						}
					} else {
						ret.add(payChannel);
					}
				}
			}
		}

		return ret;
	}

	public List<PayChannel> getChildren() {
		return children;
	}

	public CharSequence[] getChildrenTitle() {
		final int size = children.size();
		String[] ret = new String[size];

		for (int i = 0; i < size; i++) {
			ret[i] = children.get(i).channelName;
		}

		return ret;
	}

	@Override
	public PayChannel getPayChannel() {
		// Null until a valid index is selected. The child's own getPayChannel is returned, so
		// resolution always goes through the child.
		return child == null ? null : child.getPayChannel();
	}

	public int getSelPos() {
		// Example: with 2 children, sel(5) stores 5 but this returns -1.
		return sel >= 0 && sel < children.size() ? sel : -1;
	}

	@Override
	public PayType getType() {
		return child == null ? type : child.getType();
	}

	public void sel(int pos) {
		child = pos >= 0 && pos < children.size() ? children.get(pos) : null;
		sel = pos;
	}
}
