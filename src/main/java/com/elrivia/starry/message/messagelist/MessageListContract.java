/*
 * Pairs the message list's view with its presenter: the presenter fetches messages and hands them
 * to View.showMessages.
 */
package com.elrivia.starry.message.messagelist;

import com.elrivia.starry.BasePresenter;
import com.elrivia.starry.BaseView;
import com.elrivia.starry.common.data.MessageList;

import java.util.List;

public interface MessageListContract
{
   interface View extends BaseView<Presenter>
   {
      void showMessages(List<MessageList.Message> messages);
   }

   interface Presenter extends BasePresenter
   {
      void fetchMessages();
   }
}
