// Stand-in for com.shizhefei.mvc.MVCHelper of the MVCHelper library (not served by any registry here).
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.vary.VaryViewHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 列表加载帮助类：在后台线程调用数据源，在主线程把结果交给适配器，并切换加载、失败、无数据视图。
 * 新的刷新会取消进行中的加载，旧的结果被丢弃。
 */
public class MVCHelper<DATA> {

	/** 全局的加载视图工厂，最后一次设置的生效 */
	private static ILoadViewFactory sLoadViewFactory;

	private IDataSource<DATA> mDataSource;
	private IDataAdapter<DATA> mAdapter;
	/** ListView 或 RecyclerView，没有则为 null */
	private View mContentView;
	private ILoadViewFactory.ILoadView mLoadView;
	private ILoadViewFactory.ILoadMoreView mLoadMoreView;
	/** 列表底部已经加了加载更多的视图 */
	private boolean mHasFootView;
	/** 最近一次加载后的 hasMore() */
	private boolean mHasMore;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = newExecutor();
	/** 进行中的加载，没有则为 null */
	private Future<?> mTask;
	/** 每次加载加一，结果回到主线程时不是最新的就丢弃 */
	private int mTaskId;

	protected MVCHelper(View switchView, View contentView) {
		mContentView = contentView;
		ILoadViewFactory factory = sLoadViewFactory != null ? sLoadViewFactory : new DefaultLoadViewFactory();
		mLoadView = factory.madeLoadView();
		mLoadMoreView = factory.madeLoadMoreView();
		mLoadView.init(switchView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	public static void setLoadViewFractory(ILoadViewFactory factory) {
		sLoadViewFactory = factory;
	}

	public void setDataSource(IDataSource<DATA> dataSource) {
		mDataSource = dataSource;
	}

	/**
	 * ListView：设置适配器、底部加载更多、滑到底部时加载更多；RecyclerView：设置适配器；其他只保存适配器
	 */
	public void setAdapter(IDataAdapter<DATA> adapter) {
		mAdapter = adapter;
		// In this stub, only a ListView gets the load-more footer and the scroll trigger. A
		// RecyclerView is only given the adapter, with no footer and no automatic load-more,
		// unlike MVCHelper, which adds load-more handling for RecyclerView as well.
		if (mContentView instanceof ListView) {
			final ListView listView = (ListView) mContentView;
			mLoadMoreView.init(new ILoadViewFactory.FootViewAdder() {
				@Override
				public View addFootView(int layoutId) {
					View footView = LayoutInflater.from(listView.getContext()).inflate(layoutId, listView, false);
					listView.addFooterView(footView);
					return footView;
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			mHasFootView = true;
			listView.setAdapter((ListAdapter) adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 停止滑动时已经到了最后一项
					if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 1 == view.getCount() && mHasMore) {
						loadMore();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 只在停止滑动时判断
				}
			});
		} else if (mContentView instanceof RecyclerView) {
			((RecyclerView) mContentView).setAdapter((RecyclerView.Adapter) adapter);
		}
	}

	public IDataAdapter<DATA> getAdapter() {
		return mAdapter;
	}

	/**
	 * 刷新：没有数据时显示加载中，有数据时保留内容直到新数据到达
	 */
	public void refresh() {
		if (mAdapter.isEmpty()) {
			mLoadView.showLoading();
		}
		start(true);
	}

	private void loadMore() {
		if (mTask != null) {
			// 正在刷新或加载更多
			return;
		}
		mLoadMoreView.showLoading();
		start(false);
	}

	private void start(final boolean isRefresh) {
		if (mTask != null) {
			mTask.cancel(true);
		}
		final int taskId = ++mTaskId;
		final IDataSource<DATA> dataSource = mDataSource;
		mTask = mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				DATA data = null;
				Exception exception = null;
				try {
					data = isRefresh ? dataSource.refresh() : dataSource.loadMore();
				} catch (Exception e) {
					exception = e;
				}
				final DATA result = data;
				final Exception error = exception;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (taskId != mTaskId) {
							// 已被新的刷新取代
							return;
						}
						mTask = null;
						onLoaded(isRefresh, result, error);
					}
				});
			}
		});
	}

	/**
	 * 主线程：把结果交给适配器并切换视图
	 */
	private void onLoaded(boolean isRefresh, DATA data, Exception e) {
		if (data == null || e != null) {
			if (!isRefresh) {
				mLoadView.tipFail(e);
				mLoadMoreView.showFail(e);
			} else {
				if (mAdapter.isEmpty()) {
					mLoadView.showFail(e);
				} else {
					mLoadView.tipFail(e);
				}
				showLoadMoreState();
			}
		} else {
			mAdapter.notifyDataChanged(data, isRefresh);
			if (mAdapter.isEmpty()) {
				mLoadView.showEmpty();
			} else {
				mLoadView.restore();
			}
			mHasMore = mDataSource.hasMore();
			showLoadMoreState();
		}
		if (isRefresh) {
			showRefreshComplete();
		}
	}

	/**
	 * 按最近一次的 hasMore() 显示列表底部
	 */
	private void showLoadMoreState() {
		if (!mHasFootView) {
			return;
		}
		if (mHasMore) {
			mLoadMoreView.showNormal();
		} else {
			mLoadMoreView.showNomore();
		}
	}

	/**
	 * 刷新结束，收起头部（普通形式没有头部）
	 */
	protected void showRefreshComplete() {
	}

	/**
	 * 一个后台线程，依次执行；空闲 30 秒后退出
	 */
	private static ExecutorService newExecutor() {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "MVCHelper");
						thread.setDaemon(true);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	/**
	 * 还没有调用 setLoadViewFractory 时使用的工厂，视图在代码中创建
	 */
	private static class DefaultLoadViewFactory implements ILoadViewFactory {

		@Override
		public ILoadMoreView madeLoadMoreView() {
			return new ILoadMoreView() {
				private TextView footView;
				private View.OnClickListener onClickLoadMoreListener;

				@Override
				public void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener) {
					this.onClickLoadMoreListener = onClickLoadMoreListener;
					footView = (TextView) footViewHolder.addFootView(android.R.layout.simple_list_item_1);
					footView.setGravity(Gravity.CENTER);
					showNormal();
				}

				@Override
				public void showNormal() {
					footView.setText("点击加载更多");
					footView.setOnClickListener(onClickLoadMoreListener);
				}

				@Override
				public void showLoading() {
					footView.setText("正在加载中..");
					footView.setOnClickListener(null);
				}

				@Override
				public void showFail(Exception e) {
					footView.setText("加载失败，点击重新加载");
					footView.setOnClickListener(onClickLoadMoreListener);
				}

				@Override
				public void showNomore() {
					footView.setText("已经加载完毕");
					footView.setOnClickListener(null);
				}
			};
		}

		@Override
		public ILoadView madeLoadView() {
			return new ILoadView() {
				private VaryViewHelper helper;
				private View switchView;
				private View.OnClickListener onClickRefreshListener;

				@Override
				public void init(View switchView, View.OnClickListener onClickRefreshListener) {
					this.switchView = switchView;
					this.onClickRefreshListener = onClickRefreshListener;
					helper = new VaryViewHelper(switchView);
				}

				private TextView text(String msg) {
					TextView textView = new TextView(switchView.getContext());
					textView.setGravity(Gravity.CENTER);
					textView.setText(msg);
					return textView;
				}

				@Override
				public void showLoading() {
					helper.showLayout(text("加载中..."));
				}

				@Override
				public void showFail(Exception e) {
					LinearLayout layout = new LinearLayout(switchView.getContext());
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setGravity(Gravity.CENTER);
					layout.addView(text("网络加载失败"));
					Button button = new Button(switchView.getContext());
					button.setText("重试");
					button.setOnClickListener(onClickRefreshListener);
					layout.addView(button);
					helper.showLayout(layout);
				}

				@Override
				public void showEmpty() {
					helper.showLayout(text("暂无数据"));
				}

				@Override
				public void tipFail(Exception e) {
					Toast.makeText(switchView.getContext(), "网络加载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void restore() {
					helper.restoreView();
				}
			};
		}
	}
}
