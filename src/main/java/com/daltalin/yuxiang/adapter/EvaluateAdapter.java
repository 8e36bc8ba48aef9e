package com.daltalin.yuxiang.adapter;

import android.content.Context;

import com.daltalin.yuxiang.data.MessageComment;

import java.util.ArrayList;

/**
 * Evaluations of the user's exchanges, shown in the same rows as comments.
 */
public class EvaluateAdapter extends CommentAdapter {

	public EvaluateAdapter(Context context, ArrayList<MessageComment> comments) {
		super(comments, context);
	}
}
