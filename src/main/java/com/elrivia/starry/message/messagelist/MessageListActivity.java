package com.elrivia.starry.message.messagelist;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elrivia.starry.BaseActivity;
import com.elrivia.starry.R;

import io.github.zenbetro.extension.ContextExtensionKt;

/**
 * Hosts the message list fragment and wires it to its presenter.
 */
public final class MessageListActivity extends BaseActivity
{
   private void setupFragment()
   {
      // A fragment already in the container is reused, so after recreation the restored fragment
      // gets a new presenter instead of a second fragment being added.
      Fragment containerFragment = this.getSupportFragmentManager().findFragmentById(R.id.message_list_content);
      if (containerFragment == null)
      {
         // The container Fragment must be a UI Fragment, i.e. it has to implement the MessageListContract.View interface.
         Fragment newContainerFragment = new MessageListFragment();
         // The layout must already be set, because the container id has to exist in the content
         // view.
         ContextExtensionKt.addFragment(this, R.id.message_list_content, newContainerFragment);
         containerFragment = newContainerFragment;
      }

      //noinspection ConstantConditions - The above code ensures that the activity has the container Fragment.
      MessageListPresenter presenter = new MessageListPresenter((MessageListContract.View) containerFragment);
      ((MessageListContract.View) containerFragment).bindPresenter(presenter);
   }


   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_message_list);

      // Runs after setContentView so the fragment container is present.
      this.setupFragment();
   }
}
