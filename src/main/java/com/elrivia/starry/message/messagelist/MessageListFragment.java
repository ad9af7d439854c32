/*
 * Shows the message list, plus the loading and empty states that the presenter drives.
 * onViewCreated wires pull to refresh to fetchMessages. showMessages builds a new two-line
 * ArrayAdapter each time data arrives, or shows the empty view when there is nothing to show.
 */
package com.elrivia.starry.message.messagelist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.starry.BaseFragment;
import com.elrivia.starry.R;
import com.elrivia.starry.common.data.MessageList;

import java.util.List;

/**
 * Lists the member's messages, title over content; pull to refresh loads them again.
 */
public class MessageListFragment extends BaseFragment<MessageListContract.Presenter> implements MessageListContract.View
{
   private SwipeRefreshLayout refreshLayout;
   private ListView listView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(R.layout.fragment_message_list, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      refreshLayout = view.findViewById(R.id.message_list_refresh);
      listView = view.findViewById(R.id.message_list_list);
      refreshLayout.setOnRefreshListener(() -> {
         // The null check covers a refresh gesture that arrives before a presenter has been bound.
         if (getPresenter() != null) getPresenter().fetchMessages();
      });
      // The base class subscribes the presenter, so the views are looked up first.
      super.onViewCreated(view, savedInstanceState);
   }

   @Override
   public void bindPresenter(MessageListContract.Presenter presenter)
   {
      setPresenter(presenter);
   }

   @Override
   public void setLoadingIndicator(boolean active)
   {
      // Posted to the view's queue, so the change runs after any pending layout pass of
      // refreshLayout.
      refreshLayout.post(() -> refreshLayout.setRefreshing(active));
   }

   @Override
   public void showEmpty()
   {
      if (getEmptyView() != null) getEmptyView().setVisibility(View.VISIBLE);
   }

   @Override
   public void showMessages(List<MessageList.Message> messages)
   {
      // A null list and an empty list both count as no messages, and the previous adapter is left
      // in place.
      if (messages == null || messages.isEmpty())
      {
         showEmpty();
         return;
      }
      // simple_list_item_2 holds two TextViews. Passing text1 lets ArrayAdapter fill it with
      // toString, which getView then overwrites with the title before setting text2 to the
      // content.
      listView.setAdapter(new ArrayAdapter<MessageList.Message>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, messages)
      {
         @Override
         public View getView(int position, View convertView, ViewGroup parent)
         {
            View row = super.getView(position, convertView, parent);
            MessageList.Message message = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(message.getTitle());
            ((TextView) row.findViewById(android.R.id.text2)).setText(message.getContent());
            return row;
         }
      });
   }
}
