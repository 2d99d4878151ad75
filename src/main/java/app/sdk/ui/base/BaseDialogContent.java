/*
 * The constructor builds the view, then runs onViewAttached and initView on it in that order; all
 * three run before any subclass field initializer.
 */
package app.sdk.ui.base;

import android.content.Context;
import android.view.View;

public abstract class BaseDialogContent
{
    protected Context context;
    protected View view;

    public BaseDialogContent(final Context context)
    {
        this.context = context;
        view = createView();
        onViewAttached(view);
        initView();
    }

    public View getView()
    {
        return this.view;
    }

    public void onViewAttached(final View view)
    {
    }

    public abstract View createView();

    public abstract void initView();
}
