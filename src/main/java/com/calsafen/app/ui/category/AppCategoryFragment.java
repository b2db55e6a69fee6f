/*
 * Shows a two-level category browser: a primary list and, for the selected primary entry, its
 * children in a secondary list. The data lives in an AppCategoryViewModel taken from the
 * activity's store, so it outlives the fragment's view. onCreateView either reuses that data or
 * calls loadCategories, which fetches the list over HTTP with AppCategoryFragment$1 as the
 * callback. The callback writes into the view model on the main thread, and
 * CategoryLiveDataObserver instances turn each change into a progress bar, toast or adapter
 * update. Clicks come back through CategoryItemClickListener and the static forwarding methods at
 * the end.
 */
package com.calsafen.app.ui.category;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.calsafen.app.R;
import com.calsafen.app.adapter.PrimaryCategoryAdapter;
import com.calsafen.app.adapter.SecondaryCategoryAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.Category;
import com.calsafen.app.ui.product.ProductListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCategoryFragment extends Fragment {
    private static final String TAG = "CategoryFragment";
    
    private RecyclerView rvPrimaryCategories;
    private RecyclerView rvSecondaryCategories;
    private ProgressBar progressBar;
    
    private PrimaryCategoryAdapter primaryAdapter;
    private SecondaryCategoryAdapter secondaryAdapter;
    private AppCategoryViewModel viewModel;
    
    /**
     * One client per fragment instance; each loadCategories call that passes the loading check
     * enqueues a new call on it.
     */
    private final OkHttpClient client = new OkHttpClient();
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_category, container, false);
        
        initViews(view);
        // setupRecyclerViews must run after initViews, because it sets layout managers and
        // adapters on the views found there. It must also run before the cached-data branch below,
        // which uses primaryAdapter.
        setupRecyclerViews();
        
        // 获取ViewModel
        FragmentActivity activity = requireActivity();
        // The view model is scoped to the activity's store rather than the fragment's. The same
        // instance, with the categories it holds, is therefore returned when this fragment's view
        // is rebuilt.
        ViewModelStore viewModelStore = activity.getViewModelStore();
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        CreationExtras creationExtras = activity.getDefaultViewModelCreationExtras();
        viewModel = new ViewModelProvider(viewModelStore, factory, creationExtras).get(AppCategoryViewModel.class);
        
        // 观察数据变化
        viewModel.getLoading().observe(getViewLifecycleOwner(), new CategoryLiveDataObserver(this, 0));
        // The observers are tied to the view lifecycle and are removed when the view is destroyed.
        // Index 0 handles loading, 1 errors and 2 categories. LiveData hands each new observer its
        // latest value once the observer becomes active, so loading starts as false and a null
        // error shows nothing.
        viewModel.getError().observe(getViewLifecycleOwner(), new CategoryLiveDataObserver(this, 1));
        viewModel.getCategories().observe(getViewLifecycleOwner(), new CategoryLiveDataObserver(this, 2));
        
        // 检查是否已有数据
        if (viewModel.hasData()) {
            // 使用缓存数据
            List<Category> categories = viewModel.getCategories().getValue();
            // hasData has already ensured the list is non-empty, so get(0) has an element. The
            // progress bar is hidden because this path starts no request.
            if (categories != null) {
                primaryAdapter.setCategories(categories);
                updateSecondaryCategories(categories.get(0));
                showLoading(false);
            }
        } else {
            // 首次加载数据
            loadCategories();
        }
        
        return view;
    }

    private void initViews(View view) {
        rvPrimaryCategories = view.findViewById(R.id.rv_primary_categories);
        rvSecondaryCategories = view.findViewById(R.id.rv_secondary_categories);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * 处理分类数据加载完成
     */
    private void handleCategoriesLoaded(List<Category> categories) {
        // Called by the categories observer. A null or empty list leaves both adapters unchanged;
        // otherwise the first primary entry's children fill the secondary list.
        if (categories != null && !categories.isEmpty()) {
            primaryAdapter.setCategories(categories);
            updateSecondaryCategories(categories.get(0));
        }
    }

    /**
     * 显示错误提示
     */
    private void showErrorToast(String errorMessage) {
        // Called by the error observer. Null and empty messages show nothing, which covers the
        // setError(null) made after a successful load.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupRecyclerViews() {
        // 设置一级分类列表
        primaryAdapter = new PrimaryCategoryAdapter();
        rvPrimaryCategories.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvPrimaryCategories.setAdapter(primaryAdapter);
        
        // 设置二级分类列表
        secondaryAdapter = new SecondaryCategoryAdapter();
        rvSecondaryCategories.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvSecondaryCategories.setAdapter(secondaryAdapter);
        
        // 设置点击事件
        primaryAdapter.setOnCategoryClickListener(new CategoryItemClickListener(this));
        // Both adapters use the same listener class, but each gets its own instance bound to this
        // fragment.
        secondaryAdapter.setOnCategoryClickListener(new CategoryItemClickListener(this));
    }

    private void loadCategories() {
        // 正在加载时不重复请求
        if (viewModel != null) {
            // For example, onCreateView starts a load when there is no data and sets loading to
            // true. If onResume runs before the response arrives, hasData is still false and it
            // calls here again, but this check returns without a second request. Loading goes back
            // to false in the result handlers of AppCategoryFragment$1.
            Boolean isLoading = viewModel.getLoading().getValue();
            if (isLoading != null && isLoading) {
                return;
            }
        }
        
        // The progress bar is shown directly as well as through the view model, so it appears even
        // when viewModel is null.
        showLoading(true);
        if (viewModel != null) {
            viewModel.setLoading(true);
        }
        
        String baseUrl = Config.getApiBaseUrl() + "goods/front/goods/category/list";
        HttpUrl.Builder urlBuilder = HttpUrl.get(baseUrl).newBuilder();
        // A pageSize of 1000 asks for the list in a single page; no further pages are requested.
        urlBuilder.addQueryParameter("pageSize", "1000");
        HttpUrl url = urlBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // These header values are fixed for every category request and do not depend on the user
        // or session.
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", "A95ux9rEc6bXOvOifqD3LPYI0c2WbOg+1XkxgmdkCS/MIRizXlpq247BEYbTVc7b0YbslMNIW/aACpC2lxWyWA==");
        requestBuilder.addHeader("authorization", "Bearer");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.get();
        
        Request request = requestBuilder.build();
        
        // The callback runs off the main thread; it posts results back through the main looper.
        client.newCall(request).enqueue(new AppCategoryFragment$1(this));
    }
    
    /**
     * Builds at most three levels. A category without categoryId is left out; a missing
     * categoryName throws, aborting the whole parse; the other fields default to 0 or empty.
     */
    private List<Category> parseCategories(JSONArray categories) throws Exception {
        List<Category> categoryList = new ArrayList<>();
        
        for (int i = 0; i < categories.length(); i++) {
            JSONObject categoryJson = categories.getJSONObject(i);
            // Entries without categoryId are skipped at every level. getInt throws if the value is
            // not an integer, such as "abc", and that aborts the whole parse; a value of 15 is
            // stored as the string "15".
            if (!categoryJson.has("categoryId")) continue;
            Category category = new Category();
            category.setCategoryId(String.valueOf(categoryJson.getInt("categoryId")));
            category.setCategoryName(categoryJson.getString("categoryName"));
            category.setPid(categoryJson.optLong("pid"));
            category.setSort(categoryJson.optInt("sort"));
            category.setGrade(categoryJson.optInt("grade"));
            
            // Parse children (secondary categories)
            JSONArray children = categoryJson.optJSONArray("children");
            if (children != null) {
                List<Category> secondaryCategories = new ArrayList<>();
                for (int j = 0; j < children.length(); j++) {
                    JSONObject child = children.getJSONObject(j);
                    if (!child.has("categoryId")) continue;
                    Category secondaryCategory = new Category();
                    secondaryCategory.setCategoryId(String.valueOf(child.getInt("categoryId")));
                    secondaryCategory.setCategoryName(child.getString("categoryName"));
                    secondaryCategory.setPid(child.optLong("pid"));
                    secondaryCategory.setSort(child.optInt("sort"));
                    secondaryCategory.setGrade(child.optInt("grade"));
                    
                    // 处理二级分类下的children（三级分类）
                    JSONArray grandChildren = child.optJSONArray("children");
                    // At the second level an empty array is treated like a missing one, so
                    // children are set here only when there is at least one grandchild.
                    if (grandChildren != null && grandChildren.length() > 0) {
                        List<Category> tertiaryCategories = new ArrayList<>();
                        for (int k = 0; k < grandChildren.length(); k++) {
                            JSONObject grandChild = grandChildren.getJSONObject(k);
                            if (!grandChild.has("categoryId")) continue;
                            Category tertiaryCategory = new Category();
                            tertiaryCategory.setCategoryId(String.valueOf(grandChild.getInt("categoryId")));
                            tertiaryCategory.setCategoryName(grandChild.getString("categoryName"));
                            tertiaryCategory.setPid(grandChild.optLong("pid"));
                            tertiaryCategory.setSort(grandChild.optInt("sort"));
                            tertiaryCategory.setGrade(grandChild.optInt("grade"));
                            // Only third-level entries read categoryImage from the JSON, and
                            // optString gives an empty string when the key is absent.
                            tertiaryCategory.setCategoryImage(grandChild.optString("categoryImage"));
                            
                            tertiaryCategories.add(tertiaryCategory);
                            
                            // 如果这是第一个三级分类，将其图片设置给二级分类
                            if (k == 0) {
                                secondaryCategory.setCategoryImage(tertiaryCategory.getCategoryImage());
                            }
                        }
                        secondaryCategory.setChildren(tertiaryCategories);
                    }
                    
                    secondaryCategories.add(secondaryCategory);
                }
                category.setChildren(secondaryCategories);
            }
            
            categoryList.add(category);
        }
        
        return categoryList;
    }
    
    /**
     * progressBar is null until onCreateView has called initViews.
     */
    private void showLoading(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    private void updateSecondaryCategories(Category primaryCategory) {
        // A primary category without children clears the secondary list with an empty list instead
        // of leaving the previous category's items.
        if (primaryCategory.getChildren() != null) {
            e_2.o(TAG, "更新二级分类，数量: " + primaryCategory.getChildren().size());
            
            for (Category category : primaryCategory.getChildren()) {
                e_2.o(TAG, "二级分类: " + category.getCategoryName() + 
                      ", 图片URL: " + category.getCategoryImage());
            }
            
            secondaryAdapter.setCategories(primaryCategory.getChildren());
        } else {
            e_2.o(TAG, "二级分类为空");
            secondaryAdapter.setCategories(new ArrayList<>());
        }
    }
    
    /**
     * 处理一级分类点击
     */
    private void onPrimaryCategoryClick(Category category, int position) {
        // 更新一级分类的选中状态
        primaryAdapter.setSelectedPosition(position);
        
        // 更新二级分类列表,根据选中的一级分类显示对应的二级分类
        updateSecondaryCategories(category);
    }
    
    /**
     * Only grades 2 and 3 open the product list: the id goes in the second-level or the
     * third-level argument, with null in the other. Any other grade does nothing. categoryId was
     * built from an int in parseCategories, so parseInt turns "15" back into 15.
     */
    private void openCategoryProducts(Category category) {
        // 根据分类等级打开对应的商品列表
        if (category.getGrade() == 2) { // 二级分类
            ProductListActivity.startWithCategory(requireContext(), "", Integer.parseInt(category.getCategoryId()),
                null, category.getCategoryName());
        } else if (category.getGrade() == 3) { // 三级分类
            ProductListActivity.startWithCategory(requireContext(), "", null, 
                Integer.parseInt(category.getCategoryId()), category.getCategoryName());
        }
    }

    /**
     * 根据主机名最后一个字符从配置的代理端口中选取一个
     */
    private String computeRandomPort(String host) {
        // For example, for "img3.example.com" the first label is "img3", whose last character '3'
        // has code 51. With three ports configured, 51 % 3 = 0 picks the first port, so the same
        // host and port list always give the same port.
        if (host != null && !host.isEmpty()) {
            String[] parts = host.split("\\.");
            if (parts.length == 0) {
                return null;
            }
            String firstPart = parts[0];
            char lastChar = firstPart.substring(firstPart.length() - 1).toLowerCase().charAt(0);
            String[] ports = Config.getInstance().getEnvProperty("image.proxy.ports").split(",");
            return ports[lastChar % ports.length];
        }
        return null;
    }

    /**
     * 拼接经过图片代理端口的地址
     */
    private String getImageUrl(String path) {
        // The whole path is passed to computeRandomPort as the host, so the last character before
        // the first dot picks the port; for "/img/a.png" that is 'a'. If port 8081 were picked,
        // the result would be the base URL, then ":8081/img/a.png?port=8081".
        if (path != null && !path.isEmpty()) {
            String port = computeRandomPort(path);
            if (port == null) {
                return path;
            }
            path = Config.getInstance().getEnvProperty("base.url") + ":" + port + path + "?port=" + port;
        }
        return path;
    }

    @Override
    public void onDestroy() {
        e_2.o(TAG, "AppCategoryFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        e_2.o(TAG, "AppCategoryFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        e_2.o(TAG, "AppCategoryFragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        e_2.o(TAG, "AppCategoryFragment onResume");
        // 分类数据为空时重新加载
        if (viewModel != null && !viewModel.hasData()) {
            e_2.o(TAG, "onResume: 分类数据为空，重新加载");
            loadCategories();
        }
    }

    // 供监听器和回调类调用的入口

    public static void openCategoryProducts(AppCategoryFragment fragment, Category category) {
        fragment.openCategoryProducts(category);
    }

    public static void showErrorToast(AppCategoryFragment fragment, String errorMessage) {
        fragment.showErrorToast(errorMessage);
    }

    public static void handleCategoriesLoaded(AppCategoryFragment fragment, List categories) {
        fragment.handleCategoriesLoaded(categories);
    }

    public static void handleLoadingChanged(AppCategoryFragment fragment, boolean isLoading) {
        fragment.showLoading(isLoading);
    }

    public static void onPrimaryCategoryClick(AppCategoryFragment fragment, Category category, int position) {
        fragment.onPrimaryCategoryClick(category, position);
    }

    public static PrimaryCategoryAdapter getPrimaryAdapter(AppCategoryFragment fragment) {
        return fragment.primaryAdapter;
    }

    public static AppCategoryViewModel getViewModel(AppCategoryFragment fragment) {
        return fragment.viewModel;
    }

    /**
     * Lets the callback class call parseCategories without handling its checked exceptions. The
     * caught Throwable itself is rethrown, so callers see the original exception type.
     */
    public static List parseCategories(AppCategoryFragment fragment, JSONArray categories) {
        try {
            return fragment.parseCategories(categories);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void hideLoading(AppCategoryFragment fragment) {
        fragment.showLoading(false);
    }

    public static void updateSecondaryCategories(AppCategoryFragment fragment, Category category) {
        fragment.updateSecondaryCategories(category);
    }

    // 不声明受检异常地重新抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is and the
        // method never returns. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
