/*
 * Shows a news list and a two-column grid of information tiles, both built from one JSON reply
 * that is cached in the shared preferences of MyFragmentActivity. When the view is created, a
 * cached reply is parsed off the main thread if one exists. Otherwise, when a connection exists,
 * GetNewsInfoAsyncTask posts to the server and caches a reply whose errorCode is 0. Both paths end
 * by setting a NewsAdapter on the list and calling viewInformation. A touch listener on the scroll
 * view turns a downward drag of more than 100 px, started at the top, into a refresh on release,
 * guarded by the isUpdating flag that the task sets and clears.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.InformationDetailActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.SendMessageActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.model.Information;
import com.lorlanix.deliva.community.model.News;
import com.lorlanix.deliva.community.utilities.ConvolutionMatrix;
import com.lorlanix.deliva.community.utilities.ImageLoader;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.viewadapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the send-message button can take the fragment itself as its
 * listener, with onClick switching on the view id.
 */
public class AboutUsFragment extends MyBaseFragment implements View.OnClickListener{

    /** Dinh nghia cac thuoc tinh trong lop */
    private LinearLayout listInfos;
    private ListView listNews;
    private ScrollView svNewInfo;
    private ImageView newsCover,imgPullRefresh;
    private ImageLoader il;
    private Button btnSendMessage;
    private TextView txtTitle, txtPullRefresh;

    /** Cac tham so phuc vu viec keo de refresh */
    private boolean isRefresh = false;
    /**
     * startY is where the current drag began while the scroll view sat at its top, and lastY is
     * the lowest point reached so far in that drag; both are MotionEvent.getY values in the scroll
     * view's own coordinates.
     */
    private float startY = 0, lastY = 0;
    /**
     * True from a fetch's onPreExecute until its onPostExecute, or until onPause cancels the
     * tracked task; while it is true, a release does not start another fetch.
     */
    private boolean isUpdating = false;

    /** Thread get Info */
    private GetNewsInfoAsyncTask gettingNewsInfoAsyncTask;

    /**
     * Inflates the layout, binds the views, loads the cover image from the URL kept under
     * "CommunityNewsCoverPhoto", then fills the content from cache or network and installs the
     * pull-to-refresh handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the view from about_us_tab.xml
        View v = inflater.inflate(R.layout.about_us_tab, container, false);

        txtTitle = (TextView)v.findViewById(R.id.txt_title);
        newsCover = (ImageView)v.findViewById(R.id.news_cover);
        btnSendMessage = (Button)v.findViewById(R.id.btn_send_message);
        listNews = (ListView)v.findViewById(R.id.list_news);
        listInfos = (LinearLayout)v.findViewById(R.id.infor_content);
        svNewInfo = (ScrollView)v.findViewById(R.id.sv_new_info);
        imgPullRefresh = (ImageView)v.findViewById(R.id.img_pull_refresh);
        txtPullRefresh = (TextView)v.findViewById(R.id.txt_pull_refresh);

        // Giao dien
        txtTitle.setText(getString(R.string.NewsInfo));
        // This loader only serves the cover image; viewInformation creates its own local loader
        // for the tile icons.
        il = new ImageLoader(getActivity());
        String newsCoverUrl = MyFragmentActivity.prefs.getString("CommunityNewsCoverPhoto", "");
        il.DisplayImage(newsCoverUrl, newsCover);
        btnSendMessage.setOnClickListener(this);

        // Hien danh sach thong tin
        if(MyFragmentActivity.prefs.getString("CommunityNewsInfo", "").equals("")){
            // With nothing cached, a fetch runs only when NetworkUtility reports a connection;
            // otherwise the alert goes through the host cast to TabFragmentActivity, so the
            // fragment must live in that activity type.
            if(NetworkUtility.hasConnection(getActivity())){
                // Kept in the field so that onPause can find and cancel it.
                gettingNewsInfoAsyncTask = new GetNewsInfoAsyncTask();
                gettingNewsInfoAsyncTask.execute();
            }
            else{
                ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert),getString(R.string.NoInternetConnection));
            }
        }
        else{
            // With a cached reply, the JSON is parsed in doInBackground on a worker thread, and
            // the views are touched only in onPostExecute on the main thread.
            new AsyncTask<Void, Void, Void>() {
                ArrayList<News> news;
                ArrayList<Information> informations;
                @Override
                protected Void doInBackground(Void... params) {
                    JSONObject object = null;
                    // A cached string that is not valid JSON leaves object null, so news and
                    // informations stay null when they reach onPostExecute.
                    try {
                        object = new JSONObject(MyFragmentActivity.prefs.getString("CommunityNewsInfo",""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(object != null){
                        news = JSONParser.parseJSONObjectToNews(object);
                        informations = JSONParser.parseJSONObjectToInformations(object);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // The fragment may have been detached while parsing ran; getActivity() is then
                    // null and no views are touched.
                    if(getActivity() == null){
                        return;
                    }
                    NewsAdapter adapter = new NewsAdapter(getActivity(), R.layout.news_item, news);
                    listNews.setAdapter(adapter);
                    // The list sits inside the scroll view, so its height is set from the height
                    // of its rows instead of being left to the ListView.
                    ListViewUtility.setListViewHeightBasedOnChildren(listNews);
                    viewInformation(informations);
                }
            }.execute();
        }

        // Xu ly keo xuong de refresh
        svNewInfo.setOnTouchListener(new View.OnTouchListener() {
            // Tracks a drag only while the scroll view is at its very top (getScrollY() == 0);
            // events while it is scrolled down are ignored. It always returns false, so the
            // ScrollView still receives every event and scrolls as usual.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Xet cham vao scrollView.getScrollY() == 0 truoc khi xu ly
                ScrollView scroll = (ScrollView) v;
                if(scroll.getScrollY() == 0){
                    switch (event.getAction()) {
                        // Dua vi tri dau tien cua ke vao pt
                        case MotionEvent.ACTION_DOWN:
                            // A press records the drag start and resets lastY to it, so each drag
                            // is measured from its own start.
                            startY = event.getY();
                            lastY = startY;
                            break;

                        // Dua vi tri cham cuoi vao gia tri ao
                        case MotionEvent.ACTION_UP:
                            // Pushing startY far above any real y means the MOVE test (y - startY
                            // > 100) cannot pass again until the next ACTION_DOWN records a real
                            // start.
                            startY = 100000;

                            // Neu dang isRefresh thi tai lai tin tuc
                            if(isRefresh && !isUpdating){
                                // Neu khong co mang thi thong bao la chua co mang
                                if(NetworkUtility.hasConnection(getActivity())){
                                    // This refresh task is not stored in gettingNewsInfoAsyncTask,
                                    // so onPause does not see or cancel it.
                                    new GetNewsInfoAsyncTask().execute();
                                }
                                else{
                                    ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert),getString(R.string.NoInternetConnection));
                                }
                            }
                            // Cleared on every release at the top, whether or not a fetch was
                            // started, so each refresh needs a fresh drag.
                            isRefresh = false;
                            break;

                        // Dua vao event.getY() de xem dang keo len hay keo xuong
                        // Neu keo xuong hon 100 px thi cho isRefresh = true
                        case MotionEvent.ACTION_MOVE:
                            // Only downward motion counts, since lastY advances only when y
                            // exceeds it. Example: a drag starting at y 200 moves to 250, then to
                            // 320; at 320 the difference is 120, which is more than 100, so
                            // isRefresh becomes true, and startY jumps to the large value so this
                            // fires once per drag.
                            if(!isRefresh && event.getY() > lastY){
                                lastY = event.getY();
                                if(event.getY() - startY > 100){
                                    isRefresh = true;
                                    startY = 100000;
                                }
                            }
                            break;
                    }
                }

                return false;
            }
        });
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the task started in onCreateView is checked. isUpdating is reset here because a
        // cancelled AsyncTask calls onCancelled instead of onPostExecute, which would otherwise
        // clear the flag.
        if(gettingNewsInfoAsyncTask != null)
            if(gettingNewsInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
                gettingNewsInfoAsyncTask.cancel(true);
                isUpdating = false;
            }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Only the send-message button is handled; any other id falls through with no action.
        switch (v.getId())
        {
            case R.id.btn_send_message:
                i = new Intent(getActivity(), SendMessageActivity.class);
                startActivity(i);
                break;
        }
    }

    // Hien thi thong tin new info
    private void viewInformation(ArrayList<Information> informations){
        // Clearing first lets a refresh rebuild the grid without stacking new rows under the old
        // ones; the method then builds one horizontal row for each pair of items.
        listInfos.removeAllViews();
        ImageLoader il = new ImageLoader(getActivity());
        // (n + 1) / 2 rounds up, so 5 items give 3 rows holding items (0,1), (2,3) and (4, blank);
        // an empty list gives no rows.
        for (int i = 0; i < ((informations.size() + 1) / 2); i++){
            // Kept final so that the click listeners can capture the row number and compute the
            // item positions index*2 and index*2+1 when a tile is tapped.
            final int index = i;
            // Tao row
            LinearLayout row = new LinearLayout(getActivity());
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), 0);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);

            // Create Info Layout
            RelativeLayout info = new RelativeLayout(getActivity());
            // Width 0 with weight 1 splits the row evenly between its two cells, each 80 dp tall;
            // this cell's 4 dp right margin and the next cell's 4 dp left margin make an 8 dp gap
            // between them.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,dpToPx(80), 1);
            cellParams.setMargins(0, 0, dpToPx(4), 0);
            info.setLayoutParams(cellParams);
            info.setBackgroundResource(R.drawable.gray_dash);
            // The 1 px padding keeps the gray_dash background visible as a thin border around the
            // colored background image.
            info.setPadding(1, 1, 1, 1);

            // Infor Background
            ImageView bgInfo = new ImageView(getActivity());
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            bgInfo.setLayoutParams(bgParams);
            bgInfo.setScaleType(ImageView.ScaleType.FIT_XY);
            String infoBgColor = informations.get(i*2).getInfoBgColor();
            if(!StringUtilities.isStringIsNullOrEmpty(infoBgColor)){
                // The stored color carries no '#', so one is prefixed before parsing;
                // Color.parseColor throws IllegalArgumentException for text it cannot read, and
                // nothing here catches it.
                bgInfo.setBackgroundColor(Color.parseColor("#" + infoBgColor));
            }
            info.addView(bgInfo);

            // Add icon
            ImageView icon = new ImageView(getActivity());
            // Each icon's id is its item index plus 100, e.g. row 1 gives ids 102 and 103; the
            // title's RIGHT_OF rule needs the icon to have an id to refer to.
            icon.setId(i*2 + 100);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dpToPx(45),dpToPx(45));
            iconParams.setMargins(dpToPx(5),0,dpToPx(5),0);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            icon.setLayoutParams(iconParams);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            String iconFile = informations.get(i*2).getIconFile();
            if(!StringUtilities.isStringIsNullOrEmpty(iconFile)){
                il.DisplayImage(iconFile, icon);
            }
            info.addView(icon);

            // Add Title layout
            MyTextView title = new MyTextView(getActivity());
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Places the title to the right of the icon in the same cell, vertically centered.
            titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            title.setLayoutParams(titleParams);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(getResources().getColor(R.color.white));
            // Long titles are cut to two lines, ending in an ellipsis.
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            String infoTitle = informations.get(i*2).getTitle();
            if(!StringUtilities.isStringIsNullOrEmpty(infoTitle)){
                title.setText(infoTitle);
            }
            info.addView(title);

            // Set click listener
            final ArrayList<Information> lInformations = informations;
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read at click time from the list captured above, at position
                    // index*2 for the left cell.
                    Information info = lInformations.get(index*2);
                    Intent i = new Intent(getActivity(), InformationDetailActivity.class);
                    i.putExtra("title", info.getTitle());
                    // getDisplayType() must not be null, since equals is called on it; "linkable"
                    // adds isUrl=true, and otherwise only the title goes to the detail screen.
                    if(info.getDisplayType().equals("linkable")){
                        i.putExtra("isUrl",true);
                    }
                    startActivity(i);
                }
            });
            row.addView(info);

            // Create Info Layout
            if(((i * 2) + 1) < informations.size()){
                // The right cell repeats the left cell's construction for item 2*i+1, and is built
                // only when that item exists.
                info = new RelativeLayout(getActivity());
                cellParams = new LinearLayout.LayoutParams(0,dpToPx(80), 1);
                cellParams.setMargins(dpToPx(4), 0, 0, 0);
                info.setLayoutParams(cellParams);
                info.setBackgroundResource(R.drawable.gray_dash);
                info.setPadding(1, 1, 1, 1);

                // Infor Background
                bgInfo = new ImageView(getActivity());
                bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                bgInfo.setLayoutParams(bgParams);
                bgInfo.setScaleType(ImageView.ScaleType.FIT_XY);
                infoBgColor = informations.get((i * 2) + 1).getInfoBgColor();
                if(!StringUtilities.isStringIsNullOrEmpty(infoBgColor)){
                    bgInfo.setBackgroundColor(Color.parseColor("#" + infoBgColor));
                }
                info.addView(bgInfo);

                // Add icon
                icon = new ImageView(getActivity());
                icon.setId((i * 2) + 1 + 100);
                iconParams = new RelativeLayout.LayoutParams(dpToPx(45),dpToPx(45));
                iconParams.setMargins(dpToPx(5),0,dpToPx(5),0);
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                icon.setLayoutParams(iconParams);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                iconFile = informations.get((i * 2) + 1).getIconFile();
                if(!StringUtilities.isStringIsNullOrEmpty(iconFile)){
                    il.DisplayImage(iconFile, icon);
                }
                info.addView(icon);

                // Add Title layout
                title = new MyTextView(getActivity());
                titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
                title.setLayoutParams(titleParams);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                title.setTextColor(getResources().getColor(R.color.white));
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                infoTitle = informations.get((i * 2) + 1).getTitle();
                if(!StringUtilities.isStringIsNullOrEmpty(infoTitle)){
                    title.setText(infoTitle);
                }
                info.addView(title);

                // Set click listener
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right cell reads position index*2+1 at click time.
                        Information info = lInformations.get((index*2)+1);
                        Intent i = new Intent(getActivity(), InformationDetailActivity.class);
                        i.putExtra("title", info.getTitle());
                        if(info.getDisplayType().equals("linkable")){
                            i.putExtra("isUrl", true);
                        }
                        startActivity(i);
                    }
                });
                row.addView(info);
            }
            else{
                // With an odd count, the last row gets an empty weighted cell so that the lone
                // tile keeps half the width instead of stretching across the row.
                info = new RelativeLayout(getActivity());
                cellParams = new LinearLayout.LayoutParams(0,dpToPx(80),1);
                cellParams.setMargins(dpToPx(4), 0, 0, 0);
                info.setLayoutParams(cellParams);
                row.addView(info);
            }
            listInfos.addView(row);
        }
    }

    // Tao hieu ung mo anh
    public static Bitmap applyGaussianBlur(Bitmap src) {
        // The weights of this 3x3 kernel sum to 16, the value set below as Factor, with Offset 0.
        double[][] GaussianBlurConfig = new double[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}};

        // create instance of Convolution matrix
        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        // Apply Configuration
        convMatrix.applyConfig(GaussianBlurConfig);
        convMatrix.Factor = 16;
        convMatrix.Offset = 0;

        return ConvolutionMatrix.computeConvolution3x3(src, convMatrix);
    }

    // Ham chuyen tu dp sang px
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales dp by xdpi over DisplayMetrics.DENSITY_DEFAULT (160) and rounds; on a screen
        // whose xdpi is 320, 8 dp gives 16 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Fetches news and information from the server and rebuilds the views. It switches the
     * pull-to-refresh label and arrow image to an updating state first, and restores them
     * afterwards.
     */
    class GetNewsInfoAsyncTask extends AsyncTask<Void, Void, Boolean>{
        private ArrayList<News> news;
        private ArrayList<Information> informations;
        /**
         * Text for the failure alert; it stays empty when the reply cannot be read as JSON, or
         * when its error code has no matching string, so the alert then has no message.
         */
        private String msg = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the request, so the flag is already set
            // when a later release checks it.
            isUpdating = true;
            txtPullRefresh.setText(getString(R.string.Updating));
            imgPullRefresh.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The language id defaults to 0 when the preference is absent; both values are sent as
            // form parameters.
            int communityId = 3, appLangId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId",0);
            param.add(new BasicNameValuePair("communityId",String.valueOf(communityId)));
            param.add(new BasicNameValuePair("appLangId",String.valueOf(appLangId)));
            JSONObject object = JSONParser.executePOSTGetJSONObject("https://app.community-news.example/api/restaurant/GetCommunityNews", param);
            // A null reply counts as failure and gets the generic server-error message, provided
            // the fragment is still attached.
            if(object != null){
                try {
                    // A reply lacking errorStatus or errorCode throws JSONException, which is
                    // caught below with success left false.
                    int errorCode = object.getJSONObject("errorStatus").getInt("errorCode");
                    if(errorCode == 0){
                        // Only a reply without error is cached; onCreateView reads the cache instead
                        // of fetching.
                        SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
                        editor.putString("CommunityNewsInfo",object.toString());
                        editor.commit();
                        news = JSONParser.parseJSONObjectToNews(object);
                        informations = JSONParser.parseJSONObjectToInformations(object);
                        success = true;
                    }
                    else{
                        // A non-zero code is mapped to a string resource named "errorCode" plus
                        // the code, e.g. code 5 looks up errorCode5; getIdentifier returns 0 when
                        // no such resource exists, and msg then stays empty. getActivity() is
                        // checked because the fragment may have been detached during the request.
                        if (getActivity() != null && getResources().getIdentifier("errorCode" + errorCode, "string", getActivity().getPackageName()) != 0) {
                            msg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getActivity().getPackageName()));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(getActivity() != null){
                msg = getString(R.string.ErrorGettingDataFromServer);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(getActivity() == null){
                return;
            }
            // On success, both views are rebuilt from the new data and the scroll view returns to
            // the top, where the pull gesture works.
            if(result){
                NewsAdapter adapter = new NewsAdapter(getActivity(), R.layout.news_item, news);
                listNews.setAdapter(adapter);
                ListViewUtility.setListViewHeightBasedOnChildren(listNews);
                viewInformation(informations);
                svNewInfo.smoothScrollTo(0, 0);
            }
            else {
                ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert), msg);
            }
            // Reset on both outcomes so the next pull can start a fetch again.
            isUpdating = false;
            imgPullRefresh.setVisibility(View.VISIBLE);
            txtPullRefresh.setText(R.string.pullToRefresh);
        }
    }
    // Doc log tu server
    class ReadLogFromServerAsyncTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Builds a JSON query and posts it: a case-insensitive regex on logChannel taken
                // from params[0], sorted by createdAt newest first, with skip 0 and limit 50; the
                // reply is not used.
                JSONObject jsonPost = new JSONObject();
                JSONObject filters = new JSONObject();
                JSONObject logChannel = new JSONObject();
                // params[0] is used as a regex pattern, so characters such as '.' or '*' act as
                // pattern syntax rather than as literal text.
                logChannel.put("$regex", params[0]);
                logChannel.put("$options", "i");
                filters.put("logChannel", logChannel);
                JSONObject opts = new JSONObject();
                opts.put("skip", 0);
                opts.put("limit", 50);
                JSONObject sort = new JSONObject();
                sort.put("createdAt", -1);
                opts.put("sort", sort);
                jsonPost.put("filters", filters);
                jsonPost.put("opts", opts);
                JSONParser.executePOSTGetJSONObject("http://services.log-server.example:3023/api/log/read",jsonPost);
            } catch (JSONException e) {
                // A JSONException while building the query skips the post entirely.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
