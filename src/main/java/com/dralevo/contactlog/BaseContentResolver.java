/*
 * Generic base for objects that query one content URI and turn the cursor into a typed result `T`.
 * Subclasses supply the URI, projection, selection, selection arguments, sort column and
 * direction, required permissions and the cursor conversion. `getContent` checks the permissions,
 * builds the sort clause in `queryContent`, queries through the application context's resolver and
 * hands the cursor to `convertCursorToContent`. `observe` registers an observer on the URI that
 * reruns `getContent` on each change and passes the result to the listener set by
 * `setOnContentChangedListener`; `detach` removes it. The nested `SelectionBuilder` joins
 * equality, not-null and raw conditions with AND.
 */
package com.dralevo.contactlog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dralevo.util.NbbUtils;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseContentResolver<T> extends ContentResolver {
    public static final int NO_QUERY_LIMIT = -1;
    public static final int SORT_DIRECTION_ASCENDING = 0;
    public static final int SORT_DIRECTION_DESCENDING = 1;
    /**
     * Any direction other than ascending or descending leaves the sort column without ASC or DESC,
     * so the provider's default direction applies.
     */
    public static final int SORT_DIRECTION_UNDEFINED = -1;

    private final Context _context;
    private final ContentObserver _contentObserver;
    /**
     * Never null: it starts as an empty string and `setCustomFilter` maps null to an empty string.
     */
    private String _customFilter;
    /**
     * Read on every content change; while it is null, changes are ignored and no query runs.
     */
    private OnContentChangedListener<T> _onContentChangedListener;
    private boolean _isExactMatch;

    public BaseContentResolver(Context context) {
        super(context);
        //保存一份applicationContext用于后续的ContentResolver#query查询
        _context = context.getApplicationContext();
        //内容变化时重新查询，并把结果交给监听者
        _contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (_onContentChangedListener != null) {
                    _onContentChangedListener.onContentChanged(getContent());
                }
            }
        };
        _customFilter = "";
    }

    public Context getContext() {
        return _context;
    }

    //查询数据库并返回结果
    private Cursor queryContent() {
        // For example, sort column "date" with `SORT_DIRECTION_DESCENDING` becomes "date DESC". A
        // null column passes a null sort order, and the direction is then ignored.
        String sortColumn = getSortColumn();
        if (sortColumn != null) {
            /**
             * getSortOrder由子类实现，用于按关键字进行排序
             */
            if (getSortOrder() == SORT_DIRECTION_DESCENDING) {
                sortColumn += " DESC";
            } else if (getSortOrder() == SORT_DIRECTION_ASCENDING) {
                sortColumn += " ASC";
            }
        }
        // The query can return null, so `convertCursorToContent` must accept a null cursor. This
        // class never closes the cursor itself; that is left to the subclass's conversion.
        return _context.getContentResolver().query(getUri(), getProjection(), getSelection(), getSelectionArgs(), sortColumn);
    }

    /**
     * 获得数据库查询并转换后的对象，未获得所需权限时返回null
     */
    public T getContent() {
        if (areContentResolverRequiredPermissionsGranted()) {
            return convertCursorToContent(queryContent());
        }
        return null;
    }

    /**
     * 检测是否获得了getRequiredPermissions()返回的所有权限
     */
    public boolean areContentResolverRequiredPermissionsGranted() {
        return NbbUtils.checkAllPermissionGranted(_context, getRequiredPermissions());
    }

    public boolean getIsExactMatch() {
        return _isExactMatch;
    }

    public String getCustomFilter() {
        return _customFilter;
    }

    /**
     * 查询过滤的设置函数
     */
    public void setCustomFilter(String customFilter, boolean exactMatch) {
        _isExactMatch = exactMatch;
        // The match flag is stored as given, while a null filter becomes an empty string.
        _customFilter = customFilter != null ? customFilter : "";
    }

    /**
     * 设置改变的监听事件
     */
    public void setOnContentChangedListener(OnContentChangedListener<T> onContentChangedListener) {
        _onContentChangedListener = onContentChangedListener;
    }

    /**
     * 监听getUri()对应内容的变化
     */
    public void observe() {
        // Passing true also fires for changes to any URI below `getUri()`. Callbacks keep coming
        // until `detach` is called with the same observer.
        registerContentObserver(getUri(), true, _contentObserver);
    }

    /**
     * 注销该类的监听函数
     */
    public void detach() {
        unregisterContentObserver(_contentObserver);
    }

    /**
     * 接口回调函数
     */
    public interface OnContentChangedListener<T> {
        void onContentChanged(T content);
    }

    protected abstract String[] getRequiredPermissions();

    protected abstract Uri getUri();

    /**
     * 获得要查询的字段
     */
    protected abstract String[] getProjection();

    /**
     * 获取数据库筛选
     */
    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    protected abstract String getSortColumn();

    /**
     * 获取查询结果排序方式
     */
    protected abstract int getSortOrder();

    protected abstract T convertCursorToContent(Cursor cursor);

    //ContentResolver的隐藏抽象方法，查询类都不使用
    protected IContentProvider acquireProvider(Context c, String name) {
        throw new AbstractMethodError();
    }

    protected IContentProvider acquireUnstableProvider(Context c, String name) {
        throw new AbstractMethodError();
    }

    public boolean releaseProvider(IContentProvider icp) {
        throw new AbstractMethodError();
    }

    public boolean releaseUnstableProvider(IContentProvider icp) {
        throw new AbstractMethodError();
    }

    public void unstableProviderDied(IContentProvider icp) {
        throw new AbstractMethodError();
    }

    public static class SelectionBuilder {
        private final ArrayList<String> selections = new ArrayList<>();

        /**
         * For example, `addSelection("contact_id", 42L)` adds "contact_id = 42", and a null value
         * adds nothing, so optional filters can be chained unconditionally. The value is written
         * into the SQL text rather than bound as an argument.
         */
        public SelectionBuilder addSelection(String column, Object value) {
            if (value != null) {
                selections.add(String.format(Locale.US, "%1$s = %2$s", column, value));
            }
            return this;
        }

        public SelectionBuilder addNotNull(String column) {
            selections.add(String.format(Locale.US, "%s IS NOT NULL", column));
            return this;
        }

        public SelectionBuilder addString(String selection) {
            selections.add(selection);
            return this;
        }

        /**
         * No conditions gives a null selection, meaning no WHERE clause. Conditions are joined in
         * the order added, for example "a = 1 AND b IS NOT NULL".
         */
        public String build() {
            if (selections.size() == 0) {
                return null;
            } else {
                return TextUtils.join(" AND ", selections);
            }
        }
    }

}
