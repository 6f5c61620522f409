/*
 * Renders a list of shared posts as ListView rows, each showing the publisher, emoji-converted
 * text, attached files, pictures, comments and praise. getView inflates a row or reuses one with
 * its cached ContentHolder, fills the header views, then calls setFileData, setImageData,
 * setComment and setPraise in turn; each of these builds its own nested RecyclerView adapter for
 * the row. User actions are handed to four abstract callbacks that a subclass implements:
 * praiseClick, commentClick, upDateCommentUIStatus and deleteShareContent. commentMap records
 * which row positions have their praise-and-comment area collapsed; the open and close buttons
 * write it and setComment reads it. isComment turns the delete text view into a group-name label.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvonor.china.chatnet.FileOperation;
import com.dorvonor.china.chatnet.FileUtils;
import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.DynamicMattersFullImagePreview;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ShareContentModel;
import com.dorvonor.china.jstx.model.ShareFileModel;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.BaseRecyclerView;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.TypeSetTextView;
import com.dorvonor.china.other.RecyclerViewCommonDivider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CircleShareShowContentAdapter extends BaseAdapter{
    /**
     * May be null, in which case getCount reports zero rows. changeData replaces the reference,
     * and getView indexes it directly by row position.
     */
    private ArrayList<ShareContentModel> contentList;
    /**
     * Shared instance fetched once in the constructor and used only to load the publisher avatar.
     */
    private ImageDownLoad downLoad;
    private Context context;
    /**
     * When true, the delete view shows the post's group name instead, and no delete listener is
     * attached in getView.
     */
    private boolean isComment = false;//是否为评论界面
    /**
     * Keys are row positions whose praise-and-comment section is collapsed. The value 1 is only a
     * marker: code checks presence with get(...) != null. Entries are keyed by position, not post
     * id, so they stay with a position when the list is replaced or reordered.
     */
    private HashMap<Integer,Integer> commentMap = new HashMap<>();

    public CircleShareShowContentAdapter(Context context, ArrayList<ShareContentModel>contentList) {
        this.context = context;
        this.contentList = contentList;
        downLoad = ImageDownLoad.getInstance(context);
    }

    @Override
    public int getCount() {
        return contentList!=null?contentList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0, so the post for a row is
        // read from contentList inside getView, not through these methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContentHolder holder;
        // A new row gets a ContentHolder stored in its tag, so findViewById runs only once per row
        // view. A recycled row returns its holder from the tag. Because rows are reused, the code
        // below sets both the shown and hidden state of each view, so a row does not keep
        // visibility left over from an earlier post.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_content,null);
            holder = new ContentHolder();
            holder.linear_file = convertView.findViewById(R.id.linear_file);
            holder.tv_shareFile = convertView.findViewById(R.id.tv_shareFile);
            holder.tv_content = (TypeSetTextView) convertView.findViewById(R.id.tv_content);
            holder.linear_comment = convertView.findViewById(R.id.linear_comment);
            holder.tv_commentNo = (TextView) convertView.findViewById(R.id.tv_commentNo);
            holder.linear_praise = convertView.findViewById(R.id.linear_praise);
            holder.img_praise = (ImageView) convertView.findViewById(R.id.img_praise);
            holder.tv_praiseName = (TextView) convertView.findViewById(R.id.tv_praiseName);
            holder.linear_praiseName = convertView.findViewById(R.id.linear_praiseName);
            holder.tv_praiseNo = (TextView) convertView.findViewById(R.id.tv_praiseNo);
            holder.tv_openComment = (TextView) convertView.findViewById(R.id.tv_openComment);
            holder.tv_closeComment = (TextView) convertView.findViewById(R.id.tv_closeComment);
            holder.linear_praiseAndComment = convertView.findViewById(R.id.linear_praiseAndComment);
            holder.rel_commentContent = convertView.findViewById(R.id.rel_commentContent);
            holder.tv_publishName = (TextView) convertView.findViewById(R.id.tv_publishName);
            holder.tv_publishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
            holder.tv_deleteMyPubShare = (TextView) convertView.findViewById(R.id.tv_deleteMyPubShare);
            holder.img_cirle = (CircleImageView) convertView.findViewById(R.id.img_cirle);
            holder.img_simplePic = (ImageView) convertView.findViewById(R.id.img_simplePic);
            holder.recycler_pic = (BaseRecyclerView) convertView.findViewById(R.id.recycler_pic);
            holder.recycler_file = (BaseRecyclerView) convertView.findViewById(R.id.recycler_file);
            holder.recycler_comment = (BaseRecyclerView) convertView.findViewById(R.id.recycler_comment);
            holder.contentDiverView = convertView.findViewById(R.id.contentDiverView);
            convertView.setTag(holder);
        }else {
            holder = (ContentHolder) convertView.getTag();
        }

        // The position must still be valid in contentList. If the list shrinks without
        // notifyDataSetChanged, this throws IndexOutOfBoundsException.
        final ShareContentModel shareContentModel = contentList.get(position);
        String content = shareContentModel.getContent();
        String userIcon = shareContentModel.getUserIcon();
        holder.tv_publishName.setText(shareContentModel.getUserNickName());
        holder.tv_publishTime.setText(shareContentModel.getTimeFlag());
        downLoad.downLoadImageUserIcon(holder.img_cirle, NetConstants.IMG_DOWNLOAD_URL + userIcon);
        // The post text is turned into emoji spans with no names to highlight, because both name
        // arguments are null.
        holder.tv_content.setMText(BzUtil.convertStringToEmojiSpanner(context, holder.tv_content, content, null, null));
        String userId = shareContentModel.getUserId();
        // In comment mode the same text view is reused as a gray group-name label.
        if (isComment){//显示分组名称
            holder.tv_deleteMyPubShare.setText(shareContentModel.getGroupName());
            holder.tv_deleteMyPubShare.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
            holder.tv_deleteMyPubShare.setVisibility(View.VISIBLE);
        }else {//只有自己发布的说说可删除
            // The delete link appears only when the stored "userid" preference equals the post's
            // userId. The default "" is the receiver, so a null userId simply compares unequal.
            if (SharedPrefereceHelper.getString("userid","").equals(userId)){
                holder.tv_deleteMyPubShare.setVisibility(View.VISIBLE);
            }else {
                holder.tv_deleteMyPubShare.setVisibility(View.GONE);
            }

            // The listener is re-created on every bind so that a recycled row reports its current
            // position and fmId, not those of the post it showed before.
            holder.tv_deleteMyPubShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteShareContent(position,shareContentModel.getFmId());
                }
            });
        }

        // The divider is hidden on every bind.
        holder.contentDiverView.setVisibility(View.GONE);
        // Each helper sets its own views fully for this post. setComment decides the visibility of
        // the praise-and-comment section, and setPraise fills the praise icon, count and names
        // inside it.
        setFileData(holder,shareContentModel);//文件设置信息
        setImageData(holder,shareContentModel);
        setComment(holder, shareContentModel, position);
        setPraise(holder, shareContentModel, position);

        // Expanding removes the position from commentMap and then asks the subclass to refresh.
        // The adapter itself does not redraw here, so the row only changes once the subclass
        // causes it to be bound again.
        holder.tv_openComment.setOnClickListener(new OnClickListener() {//点击更多评论按钮，展开更多赞和评论
            @Override
            public void onClick(View v) {
                commentMap.remove(position);
                upDateCommentUIStatus(position);
            }
        });

        holder.tv_closeComment.setOnClickListener(new OnClickListener() {//点击收起按钮，收起赞和评论模块
            @Override
            public void onClick(View v) {
                // Collapsing stores the marker for this position. setComment checks it on the next
                // bind to hide the section and show the open button.
                commentMap.put(position,1);
                upDateCommentUIStatus(position);
            }
        });

        holder.linear_comment.setOnClickListener(new OnClickListener() {//点击评论按钮
            @Override
            public void onClick(View v) {
                // A null reply model and index 0 mean a comment on the post itself. Item clicks in
                // setComment pass the tapped reply and its index instead.
                commentClick(position,shareContentModel.getFmId(),null,0);
            }
        });
        return convertView;
    }

    /**
     * 赞处理
     * @param holder
     * @param shareContentModel
     */
    private void setPraise(ContentHolder holder, final ShareContentModel shareContentModel,final int contentPos) {
        // praiseUsers is a comma-separated string of names. It is shown as-is and also split to
        // count praises.
        String praiseUsers = shareContentModel.getPraiseUsers();
        int praiseStatus = shareContentModel.getPraiseStatus();//当前用户赞的状态
        // A status of 0 means the current user has not praised the post; any other value counts as
        // praised and uses the selected icon and the praised color.
        if (praiseStatus==0){//当前用户未点赞
            holder.img_praise.setSelected(false);
            holder.tv_praiseNo.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
        }else {
            holder.img_praise.setSelected(true);
            holder.tv_praiseNo.setTextColor(context.getResources().getColor(R.color.praisedColor));
        }

        // A null or empty string hides the names row and shows a count of "0".
        if (TextUtils.isEmpty(praiseUsers)){//说说没有用户点赞
            holder.linear_praiseName.setVisibility(View.GONE);
            holder.tv_praiseNo.setText("0");
        }else {//说说有用户点赞
            holder.linear_praiseName.setVisibility(View.VISIBLE);
            holder.tv_praiseName.setText(praiseUsers);
            // The count is the number of split pieces. For example "a,b,c" gives 3. String.split
            // drops trailing empty pieces, so "a,b," gives 2.
            String[] split = praiseUsers.split(",");
            holder.tv_praiseNo.setText(split.length + "");//赞的数量
        }

        holder.linear_praise.setOnClickListener(new OnClickListener() {//点击赞的操作
            @Override
            public void onClick(View v) {
                // The listener is rebuilt on each bind so it carries the current row position and
                // post id.
                praiseClick(contentPos,shareContentModel.getFmId());
            }
        });
    }

    /**
     * 评论处理
     * @param holder
     * @param shareContentModel
     * @param contentPos
     */
    private void setComment(ContentHolder holder, final ShareContentModel shareContentModel, final int contentPos) {
        // Praise names are read here only to decide what to show when the post has no comments.
        String praiseUsers = shareContentModel.getPraiseUsers();//赞
        final ArrayList<UserReplayModel> commentList = shareContentModel.getCommentList();//评论列表
        // With at least one comment, the count text is set and a new comment adapter is built on
        // every bind.
        if (commentList!=null&&commentList.size()!=0){//有评论列表信息
            holder.tv_commentNo.setText(commentList.size()+"");
            // Each comment row is rendered as name-colon-content, or as a reply line. The name or
            // names passed to convertStringToEmojiSpanner are the ones it highlights.
            CommonRecyclerSimpleTypeAdapter<UserReplayModel> commentAdapter = new CommonRecyclerSimpleTypeAdapter<UserReplayModel>(context,
                    commentList, R.layout.item_circle_share_comment) {
                @Override
                public void onBindData(UserReplayModel model, CommonRecyclerViewHolder holder, int commentPos) {//绑定评论列表信息处理逻辑
                    TypeSetTextView tv_reply = (TypeSetTextView) holder.getSubView(R.id.tv_reply);
                    tv_reply.setTextColor(context.getResources().getColor(R.color.browsing_name));

                    String publishUserId = model.getPublishUserId();//发布者ID
                    String replyUserId = model.getReplyUserId();
                    String content = model.getContent();
                    // When the publisher and replier ids are both non-empty and equal, the line is
                    // "replyName:content" with replyName highlighted, whatever pId holds.
                    if (!TextUtils.isEmpty(publishUserId) && !TextUtils.isEmpty(replyUserId) && publishUserId.equals(replyUserId)) {//发布者回复发布者
                        String replyName = model.getReplyUserName();
                        String comment = replyName + ":" + content;
                        tv_reply.setMText(BzUtil.convertStringToEmojiSpanner(context, tv_reply, comment, replyName, null));
                    } else {
                        String pId = model.getpId();
                        // An empty pId marks a top-level comment and uses the same single-name
                        // format.
                        if (TextUtils.isEmpty(pId)) {//评论
                            String replayName1 = model.getReplyUserName();
                            String comment = replayName1 + ":" + content;
                            tv_reply.setMText(BzUtil.convertStringToEmojiSpanner(context, tv_reply, comment, replayName1, null));
                        } else {//回复
                            String publishUserName = model.getPublishUserName();
                            String replyUserName = model.getReplyUserName();

                            // A non-empty pId marks a reply. The line becomes
                            // "replier回复publisher:content", and both names are highlighted.
                            String comment = model.getReplyUserName() + "回复" + model.getPublishUserName() + ":" + content;
                            tv_reply.setMText(BzUtil.convertStringToEmojiSpanner(context, tv_reply, comment, replyUserName, publishUserName));
                        }
                    }

                    List<String> replayImgUrlList = model.getReplayImgUrlList();//评论图片
                    RecyclerView recycler_commentPic = (RecyclerView) holder.getSubView(R.id.recycler_commentPic);
                    // Each image name gets two URLs at the same index: a thumbnail URL for the
                    // grid and an original-size URL for the preview. This is why a grid index can
                    // be passed straight to the preview.
                    if (replayImgUrlList != null) {
                        final ArrayList<String> commentImgList = new ArrayList<String>();
                        final ArrayList<String>  commentBigImgList = new ArrayList<String>();
                        for (int m = 0; m < replayImgUrlList.size(); m++) {
                            String imgPath = NetConstants.IMG_DOWNLOAD1_URL + replayImgUrlList.get(m);
                            String imgBigPath = NetConstants.IMG_DOWNlOD_ORIGINAL_URL + replayImgUrlList.get(m);
                            commentImgList.add(imgPath);
                            commentBigImgList.add(imgBigPath);
                        }

                        CommonRecyclerSimpleTypeAdapter<String> commentPicAdapter = new CommonRecyclerSimpleTypeAdapter<String>(context, commentImgList, R.layout.item_pic_50) {
                            @Override
                            public void onBindData(String imgUrl, CommonRecyclerViewHolder holder, int position) {
                                ImageView item = (ImageView) holder.getSubView(R.id.item);
                                // Only URLs starting with "http" are loaded. Any other string
                                // leaves the ImageView untouched.
                                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
                                    Glide.with(context).load(imgUrl).centerCrop().placeholder(R.drawable.default_img).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(item);
                                }
                            }
                        };

                        // Comment images are shown in a four-column grid.
                        recycler_commentPic.setLayoutManager(new GridLayoutManager(context, 4));
                        recycler_commentPic.addItemDecoration(new RecyclerViewCommonDivider(context.getResources().getDimensionPixelOffset(R.dimen.Divider_3)));
                        recycler_commentPic.setAdapter(commentPicAdapter);
                        commentPicAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View v, CommonRecyclerViewHolder holder, int itemPos) {
                                // The preview activity receives the tapped index and the full list
                                // of original-size URLs.
                                Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
                                intent.putExtra("position", itemPos);
                                intent.putExtra("photos", commentBigImgList);
                                context.startActivity(intent);
                            }
                        });

                        recycler_commentPic.setVisibility(View.VISIBLE);
                    } else {
                        // A null list hides the grid. An empty non-null list still shows it, with
                        // no cells.
                        recycler_commentPic.setVisibility(View.GONE);
                    }
                }
            };

            holder.recycler_comment.setLayoutManager(new LinearLayoutManager(context));
            // The divider is added only once per recycled RecyclerView. Adding it on every bind
            // would stack another gap each time.
            if (holder.recycler_comment.getItemDecorationCount() == 0) {
                holder.recycler_comment.addItemDecoration(new RecyclerViewCommonDivider(context.getResources().getDimensionPixelOffset(R.dimen.Divider_3)));
            }
            holder.recycler_comment.setAdapter(commentAdapter);
            //赞的模块
            if (commentMap.get(contentPos)!=null){//收起
                holder.linear_praiseAndComment.setVisibility(View.GONE);
                holder.tv_openComment.setVisibility(View.VISIBLE);
            }else {//展开
                holder.linear_praiseAndComment.setVisibility(View.VISIBLE);
                holder.rel_commentContent.setVisibility(View.VISIBLE);
                holder.tv_openComment.setVisibility(View.GONE);
            }

            //评论内容模块监听事件
            commentAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View v, CommonRecyclerViewHolder holder, int commentPos) {
                    // Tapping a comment passes that reply model and its index to commentClick, for
                    // example to reply to it.
                    UserReplayModel userReplayModel = commentList.get(commentPos);
                    commentClick(contentPos,shareContentModel.getFmId(),userReplayModel,commentPos);
                }
            });

        }else {//没有评论列表信息设置UI
            // With no comments, the comment list is hidden. There are four cases: collapsed with
            // praise shows only the open button; collapsed without praise shows neither; expanded
            // with praise shows the section; expanded without praise hides it.
            holder.rel_commentContent.setVisibility(View.GONE);
            if (commentMap.get(contentPos)!=null){//展开或收起赞的内容显示
                holder.linear_praiseAndComment.setVisibility(View.GONE);
                if (TextUtils.isEmpty(praiseUsers)){
                    holder.tv_openComment.setVisibility(View.GONE);
                }else {
                    holder.tv_openComment.setVisibility(View.VISIBLE);
                }
            }else {
                if (TextUtils.isEmpty(praiseUsers)){//当前信息没有赞和评论
                    holder.linear_praiseAndComment.setVisibility(View.GONE);
                    holder.tv_openComment.setVisibility(View.GONE);
                }else {
                    holder.tv_openComment.setVisibility(View.GONE);
                    holder.linear_praiseAndComment.setVisibility(View.VISIBLE);
                }
            }

            holder.tv_commentNo.setText("0");
        }
    }

    /**
     * 图片处理
     * @param holder
     * @param contentModel
     */
    private void setImageData(final ContentHolder holder, ShareContentModel contentModel) {
        ArrayList<String> imgList = contentModel.getImgList();
        // A null or empty image list hides both the single-image view and the grid.
        if (imgList==null||imgList.size()==0){
            holder.recycler_pic.setVisibility(View.GONE);
            holder.img_simplePic.setVisibility(View.GONE);
        }else {
            final ArrayList<String> imageUrlList = new ArrayList<>();
            final ArrayList<String> bigImgUrlList = new ArrayList<>();
            // Two parallel URL lists are built: thumbnails for the grid, and originals for the
            // preview and for the single-image view.
            for (int j=0;j<imgList.size();j++){
                String imgPath = NetConstants.IMG_DOWNLOAD1_URL + imgList.get(j);
                String bigImgPath = NetConstants.IMG_DOWNlOD_ORIGINAL_URL + imgList.get(j);
                imageUrlList.add(imgPath);
                bigImgUrlList.add(bigImgPath);
            }

            // A single image is loaded at original size with fitCenter. The listener then resizes
            // the ImageView from the image's natural size and the screen width.
            if (imgList.size()==1){
                Glide.with(context).load(bigImgUrlList.get(0)).fitCenter().placeholder(R.drawable.default_img)
                        .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        // Returning false lets Glide handle the failure itself, using its normal
                        // error path.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // Natural drawable size compared against the screen width drives the
                        // target size. All of the arithmetic below is integer division.
                        int drawableWidth = glideDrawable.getIntrinsicWidth();
                        int drawableHeight = glideDrawable.getIntrinsicHeight();
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int width = wm.getDefaultDisplay().getWidth();

                        ViewGroup.LayoutParams layoutParams = holder.img_simplePic.getLayoutParams();
                        // For a landscape image the width becomes 2/3 of the screen, and the
                        // height is divided by the rough scale drawableWidth*3/(screen*2).
                        // Example: screen 1080, image 1620x810 gives scale 4860/2160 = 2, so the
                        // view is 720x405. An image narrower than 2/3 of the screen gives scale 0
                        // and keeps its natural height.
                        if (drawableWidth>drawableHeight){//宽>高
                            // The zero checks here and below guard the divisions when the display
                            // width or a computed scale is 0.
                            if (width!=0){
                                int wideSize = drawableWidth * 3 / (width * 2);
                                if (wideSize!=0){
                                    layoutParams.height = drawableHeight/wideSize;
                                }else {
                                    layoutParams.height = drawableHeight;
                                }
                            }else {
                                layoutParams.height = drawableHeight;
                            }
                            layoutParams.width = width * 2 / 3;
                        }else {//宽 <= 高
                            // For a square or portrait image the width becomes half the screen,
                            // and the height is divided by drawableWidth*2/screen. Example: screen
                            // 1080, image 1080x1920 gives scale 2, so height 960 and width 540.
                            layoutParams.width = width / 2;
                            if (width!=0){
                                int heightSize = drawableWidth*2/width;
                                if (heightSize!=0){
                                    layoutParams.height = drawableHeight/heightSize;
                                }else {
                                    layoutParams.height = drawableHeight;
                                }
                            }else {
                                layoutParams.height = drawableHeight;
                            }

                            if (layoutParams.width!=0){
                                // i is at least 1 when height*2 >= width*3. In that case the
                                // height is capped at 1.5 times the width: in the example,
                                // 1920/1620 = 1, so the height becomes 810.
                                int i = layoutParams.height * 2 / (layoutParams.width * 3);
                                if (i>=1){
                                    layoutParams.height = layoutParams.width*3/2;
                                }
                            }

                        }
                        holder.img_simplePic.setLayoutParams(layoutParams);
                        // Returning false lets Glide still put the drawable into img_simplePic
                        // after the size change.
                        return false;
                    }
                }).into(holder.img_simplePic);

                holder.recycler_pic.setVisibility(View.GONE);
                holder.img_simplePic.setVisibility(View.VISIBLE);
                // Tapping the single image opens the preview at index 0 with the original-size
                // list.
                holder.img_simplePic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,DynamicMattersFullImagePreview.class);
                        intent.putExtra("photos",bigImgUrlList);
                        intent.putExtra("position",0);
                        context.startActivity(intent);
                    }
                });
            }else {
                // Two or more images use a three-column grid of thumbnails. The shared item
                // layout's delete icon is hidden.
                CommonRecyclerSimpleTypeAdapter<String> showPicAdapter = new CommonRecyclerSimpleTypeAdapter<String>(context, imageUrlList, R.layout.item_pic_110) {
                    @Override
                    public void onBindData(String path, CommonRecyclerViewHolder holder, int position) {
                        holder.getSubView(R.id.img_del).setVisibility(View.GONE);
                        ImageView img_pic = (ImageView) holder.getSubView(R.id.img_pic);
                        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                            Glide.with(context).load(path).centerCrop().placeholder(R.drawable.default_img).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(img_pic);
                        }
                    }
                };

                holder.recycler_pic.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
                // Nested scrolling is turned off so the grid does not scroll on its own inside the
                // list row.
                holder.recycler_pic.setNestedScrollingEnabled(false);
                // As with the comment list, the divider is added only the first time this recycled
                // RecyclerView is bound.
                if (holder.recycler_pic.getItemDecorationCount() == 0) {
                    holder.recycler_pic.addItemDecoration(new RecyclerViewCommonDivider(context.getResources().getDimensionPixelSize(R.dimen.Divider_3)));
                }
                holder.recycler_pic.setAdapter(showPicAdapter);
                showPicAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                        // The tapped thumbnail index selects the same image in the original-size
                        // list.
                        Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
                        intent.putExtra("photos", bigImgUrlList);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });

                holder.recycler_pic.setVisibility(View.VISIBLE);
                holder.img_simplePic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 文件处理
     * @param holder
     * @param contentModel
     */
    private void setFileData(ContentHolder holder, ShareContentModel contentModel) {
        final ArrayList<ShareFileModel> fileList = contentModel.getFileList();
        String content = contentModel.getContent();
        // Without files, the file area is hidden. With files, the "shared file" label is shown
        // only when the post has no text.
        if (fileList == null || fileList.size() == 0) {
            holder.linear_file.setVisibility(View.GONE);
        } else {
            holder.linear_file.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(content)) {
                holder.tv_shareFile.setVisibility(View.VISIBLE);
            } else {
                holder.tv_shareFile.setVisibility(View.GONE);
            }

            // Each file row hides its delete button, shows the file name, and picks a type icon
            // from the name via ImageUtil.getDrawableId.
            CommonRecyclerSimpleTypeAdapter<ShareFileModel> fileAdapter = new CommonRecyclerSimpleTypeAdapter<ShareFileModel>(context, fileList, R.layout.item_file_show) {
                @Override
                public void onBindData(ShareFileModel fileModel, CommonRecyclerViewHolder holder, int position) {
                    String fileName = fileModel.getFileName();
                    View tv_delFile = holder.getSubView(R.id.tv_delFile);
                    tv_delFile.setVisibility(View.GONE);
                    ImageView img_fileType = (ImageView) holder.getSubView(R.id.img_fileType);
                    holder.setText(R.id.tv_fileName, fileName);
                    int drawableId = ImageUtil.getDrawableId(fileName);
                    img_fileType.setImageResource(drawableId);
                }
            };

            // With reverseLayout true, the list is laid out from its end, so the first file
            // appears at the bottom.
            holder.recycler_file.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
            holder.recycler_file.setNestedScrollingEnabled(false);
            holder.recycler_file.setAdapter(fileAdapter);
            fileAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                    ShareFileModel model = fileList.get(position);
                    String fileName = model.getFileName();
                    if (fileName != null) {
                        // The name is cut down to its last path component before it is used to
                        // build the local file path. A bare "." or ".." ends the click with no
                        // action. A null name is passed on unchanged.
                        fileName = new File(fileName).getName();
                        if (".".equals(fileName) || "..".equals(fileName)) {
                            return;
                        }
                    }
                    String fileUrl = NetConstants.FILE_DOWNlOD_URL + model.getFileUrl();

                    String fileDownLoadUrl = null;
                    // Download and open happen only when the joined URL contains "http".
                    if (fileUrl.contains("http")) {
                        try {
                            fileDownLoadUrl = URLEncoder.encode(fileUrl, "utf-8").replaceAll("\\+", "%20");
                            fileDownLoadUrl = fileDownLoadUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The local path comes from the file name alone. If that file already
                        // exists it is opened at once; otherwise it is downloaded first.
                        String filePath = FileUtils.getCircleShareFilePath(fileName);
                        final File mFile = new File(filePath);
                        if (!mFile.exists()) {
                            FileUtils.NewdowLoad(context, fileDownLoadUrl, filePath, new FileOperation() {

                                @Override
                                public void onFaild(Throwable t, String strMsg) {

                                }

                                @Override
                                public void onDone(String path, Object obj) {
                                    // After the download, a toast shows the saved path. The file
                                    // is opened only if obj is not null, and obj is cast to File.
                                    Toast.makeText(context, "下载成功,文件路径为" + path, Toast.LENGTH_LONG).show();
                                    if (obj != null) {
                                        OpenFileUtils.openFile(((File) obj).getAbsoluteFile(), context);
                                    }
                                }
                            },true);
                        } else {
                            OpenFileUtils.openFile(new File(filePath), context);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated and reused on every
     * later bind.
     */
    class ContentHolder{
        TypeSetTextView tv_content;
        View linear_comment;
        View linear_praise, linear_file;
        View linear_praiseName;
        ImageView img_praise;
        TextView tv_praiseName, tv_praiseNo, tv_commentNo, tv_deleteMyPubShare;
        TextView tv_openComment;
        TextView tv_closeComment;
        View linear_praiseAndComment;
        View rel_commentContent;
        TextView tv_publishName;//发布者名称
        TextView tv_publishTime;//发布时间
        CircleImageView img_cirle;
        ImageView img_simplePic;
        BaseRecyclerView recycler_pic, recycler_file, recycler_comment;
        View contentDiverView;
        View tv_shareFile;//共享文件
    }

    /**
     * Replaces the list reference and redraws. commentMap is left as is, so collapsed states stay
     * tied to row positions.
     */
    public void changeData(ArrayList<ShareContentModel> list){
        this.contentList= list;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for the subclass. contentPos is the row index, and contentId is the post's fmId.
     */
    protected abstract void praiseClick(int contentPos,String contentId);
    /**
     * userReplayModel is null and commentPos is 0 when the comment button of the post itself was
     * tapped.
     */
    public abstract void commentClick(int contentPos,String contentId,UserReplayModel userReplayModel,int commentPos);
    /**
     * Called after commentMap has already been updated for the position, so the subclass only
     * needs to trigger a re-bind.
     */
    protected abstract void upDateCommentUIStatus(int position);
    protected abstract void deleteShareContent(int position, String contentId);

    /**
     * Takes effect from the next getView call. Rows already on screen keep their current label
     * until they are bound again.
     */
    public void setIsComment(boolean isComment){
        this.isComment = isComment;
    }
}
