package com.elrivia.starry.message.messagelist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elrivia.starry.BaseActivity;
import com.elrivia.starry.R;

import io.shared.ui.util.ActivityUtils;

import java.util.HashMap;

/**
 * Hosts the message list fragment and wires it to its presenter.
 */
public final class MessageListActivity extends BaseActivity
{
   // Lazily filled cache of views looked up by id.
   private HashMap<Integer, View> viewCache;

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
         ActivityUtils.addFragmentToActivity(this, R.id.message_list_content, newContainerFragment);
         containerFragment = newContainerFragment;
      }

      //noinspection ConstantConditions - The above code ensures that the activity has the container Fragment.
      MessageListPresenter presenter = new MessageListPresenter((MessageListContract.View) containerFragment);
      ((MessageListContract.View) containerFragment).setPresenter(presenter);
   }


   @Override
   public View findCachedViewById(int id)
   {
      if (viewCache == null)
      {
         viewCache = new HashMap<>();
      }
      View view = viewCache.get(id);
      // A null lookup is cached too, but is not reused, so an id with no view is looked up again
      // on every call.
      if (view == null)
      {
         view = findViewById(id);
         viewCache.put(id, view);
      }
      return view;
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
