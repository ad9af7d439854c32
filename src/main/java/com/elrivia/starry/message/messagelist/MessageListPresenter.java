/*
 * Fetches messages for the logged-in member and reports them to the view. subscribe starts the
 * first fetch, and unsubscribe disposes every request added to the shared CompositeDisposable.
 * Each success or error turns the loading indicator off before showing the messages or the empty
 * state.
 */
package com.elrivia.starry.message.messagelist;

import com.elrivia.starry.RetrofitErrorHandler;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.base.SchedulerHelper;
import com.elrivia.starry.common.data.MessageList;
import com.elrivia.starry.common.data.source.remote.MessageApi;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.Unit;

/**
 * Loads the logged-in member's messages into the view.
 */
public class MessageListPresenter implements MessageListContract.Presenter
{
   private final MessageListContract.View view;
   private final CompositeDisposable subscriptions = new CompositeDisposable();

   public MessageListPresenter(MessageListContract.View view)
   {
      this.view = view;
   }

   @Override
   public void subscribe()
   {
      fetchMessages();
   }

   @Override
   public void unsubscribe()
   {
      // A disposed CompositeDisposable also disposes anything added to it later, so fetches made
      // after this call never reach the view.
      subscriptions.dispose();
   }

   @Override
   public void fetchMessages()
   {
      String memberNo = AccountManager.memberNo;
      Integer memberType = AccountManager.memberType;
      // Messages belong to a member, so without one nothing is fetched.
      if (memberNo == null || memberType == null)
      {
         view.showEmpty();
         return;
      }
      view.setLoadingIndicator(true);
      subscriptions.add(MessageApi.Companion.getInstance().fetchMessageList(memberNo, memberType)
            .compose(SchedulerHelper.INSTANCE.<MessageList>switchToMain())
            .subscribe(messageList -> {
               view.setLoadingIndicator(false);
               view.showMessages(messageList.getData());
            }, new RetrofitErrorHandler(throwable -> {
               view.setLoadingIndicator(false);
               view.showEmpty();
               return Unit.INSTANCE;
            })::invoke));
   }
}
