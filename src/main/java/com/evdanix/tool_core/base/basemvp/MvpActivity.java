/*
 * Base activity that runs a fixed setup order in onCreate: create the presenter, load pre-view
 * data, set the layout, look up views, set them up, add listeners, load post-view data, then
 * register on EventBus when the runtime class has a public @Subscribe method. onDestroy
 * unregisters only if registration happened.
 */
package com.evdanix.tool_core.base.basemvp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import cd.PresenterParams;

/**
 * Base of the login screens: creates the presenter, sets the layout, then runs the subclass's
 * steps in order. Registers on EventBus when the screen has @Subscribe methods.
 */
public abstract class MvpActivity<P> extends AppCompatActivity implements View.OnClickListener {
    protected P presenter;

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created first, so every later step can use it.
        presenter = createPresenter(new PresenterParams());
        initDataBeforeView();
        setContentView(getCreateViewLayoutId());
        // android.R.id.content is the frame that holds the layout just set; it is passed to
        // findView and initView.
        View view = findViewById(android.R.id.content);
        findView(view, savedInstanceState);
        initView(view, savedInstanceState);
        initListener();
        initDataAfterView();
        // EventBus register throws when the class has no @Subscribe methods, so screens without
        // subscribers must skip it.
        if (hasSubscriber()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean hasSubscriber() {
        // getMethods lists public methods, inherited ones included, and EventBus subscribers must
        // be public.
        for (Method m : getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class)) return true;
        }
        return false;
    }

    public abstract int getCreateViewLayoutId();

    public abstract P createPresenter(PresenterParams params);

    public abstract void initDataBeforeView();

    public abstract void findView(View view, Bundle savedInstanceState);

    public abstract void initView(View view, Bundle savedInstanceState);

    public abstract void initListener();

    public abstract void initDataAfterView();
}
