/*
 * Shows a full-screen dialog for choosing an image from one of several sources: builtin asset
 * icons, the hub file manager, iconsdb, Unsplash, hub image devices, the device gallery or a typed
 * URL. Editing the search or URL field, picking a source in the filter dialog, or tapping
 * load-more calls searchImages. For grid sources, searchImages packs the UI state into a
 * SearchRequest and runs a SearchTask. The task collects and filters ImageDetails off the main
 * thread, then fills the adapter on it. The chosen URL, or null on cancel, is passed to the
 * ImageListener. The current URL, page number and source survive recreation through the saved
 * bundle.
 */
package com.norviro.hubitat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.ImagePickerAdapter;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubFileResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.UnsplashPhoto;
import com.norviro.hubitat.api.models.UnsplashSearchResults;
import com.norviro.hubitat.databinding.DialogImagePickerBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.manager.UnsplashManager;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.utils.EditTextWatcher;
import com.norviro.hubitat.utils.EqualSpaceItemDecoration;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.ImageUtils;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** show dialog allowing users to search/select image for image view */
public class ImagePickerDialog extends DialogFragment {
  private static final Logger log = LoggerFactory.getLogger(ImagePickerDialog.class);

  /**
   * Inflated in onCreateDialog. It is also copied into each SearchRequest so the static SearchTask
   * can update the views without holding the dialog.
   */
  protected DialogImagePickerBinding dialogLayout;
  /**
   * Receives the chosen URL, or null when the user backs out. It is not saved in the bundle, so
   * after recreation it stays null unless set again through imageListener().
   */
  private ImageListener imageListener;
  // url shown in the manual entry field
  private String currentUrl;

  /**
   * A value of 1 means a fresh search whose results replace the grid. Larger values come from
   * load-more and append to the grid.
   */
  private int pageNum;
  /**
   * Null until set by the builder or restored from the bundle. onCreateDialog then falls back to
   * builtin.
   */
  private ImageSource defaultSource;
  /**
   * Most recently started task. searchImages cancels it if it is still running before starting
   * another.
   */
  private SearchTask searchTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // handle restore
    handleSavedInstance(savedInstanceState);
  }

  /**
   * Runs from onCreate and again from onViewStateRestored. A null bundle leaves every field
   * untouched. The source is stored by ordinal, so reordering ImageSource would restore a
   * different source. A missing key yields 0, which is SOURCE_BUILTIN.
   */
  private void handleSavedInstance(Bundle savedInstanceState) {
    // handle restore
    if (savedInstanceState != null) {
      currentUrl = savedInstanceState.getString("currentUrl");
      pageNum = savedInstanceState.getInt("pageNum");
      defaultSource = ImageSource.values()[savedInstanceState.getInt("defaultSource", 0)];

      // NOTE: don't restore listener - should not need & can't save listener anyways!
      log.debug("handleSavedInstance: {}", currentUrl);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // save current state
    outState.putString("currentUrl", currentUrl);
    outState.putInt("pageNum", pageNum);
    // Stored as an ordinal to match the values() lookup in handleSavedInstance.
    outState.putInt("defaultSource", defaultSource.ordinal());
    // NOTE: can't save listener!
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // restore state
    handleSavedInstance(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = getContext();
    AlertDialog dialog = new AlertDialog.Builder(context).create();
    // Back or outside-tap cancellation reports null to the listener, like the Cancel button. It
    // also posts a user-interaction event on the bus.
    dialog.setOnCancelListener(dialog1 -> {
      // update imageview
      if (imageListener != null) imageListener.imageSelected(null);
      // notify of user interaction
      EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
    });

    // setup main view
    dialogLayout = DialogImagePickerBinding.inflate(LayoutInflater.from(context), null, false);
    dialog.setView(dialogLayout.getRoot());

    // Covers a first show where neither the builder nor the saved state supplied a source.
    if (defaultSource == null) {
      defaultSource = ImageSource.SOURCE_BUILTIN;
    }

    // title
    AppDialog.setupTitle(dialog, dialogLayout.titleLayout, R.string.select_image, 0, ok -> {
      // update imageview
      if (imageListener != null) imageListener.imageSelected(null);
    });

    // buttons (ok/cancel)
    AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, R.string.ok, R.string.cancel, ok -> {
      // OK returns whatever is in the manual URL field, which may be empty text. Cancel returns
      // null.
      if (ok) {
        String url = dialogLayout.manualEntryEdit.getText().toString();
        if (imageListener != null) imageListener.imageSelected(url);
      } else {
        if (imageListener != null) imageListener.imageSelected(null);
      }
    });

    dialogLayout.manualEntryEdit.setText(currentUrl);

    // Opens the source chooser. A choice there swaps defaultSource and reruns the search.
    dialogLayout.filterLayout.setOnClickListener(v -> showFilterDialog());
    // setup adapter for RecyclerView
    ImagePickerAdapter adapter = new ImagePickerAdapter(context);

    // Every keystroke starts a new search from page 1. searchImages cancels the previous running
    // task, so only the latest text normally reaches onPostExecute.
    dialogLayout.searchEdit.addTextChangedListener(new EditTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // reset page#
        pageNum = 1;
        // update search results
        searchImages();
      }
    });

    // Keeps currentUrl in step with the field and refreshes the preview. Programmatic setText
    // calls, such as in onResume or after a gallery pick, also fire this watcher.
    dialogLayout.manualEntryEdit.addTextChangedListener(new EditTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentUrl = s.toString();
        // reset page#
        pageNum = 1;
        // update search results
        searchImages();
      }
    });
    // handle selection of image
    dialogLayout.recyclerView.setHasFixedSize(true);
    // Adds equal spacing of 10 around each grid cell.
    dialogLayout.recyclerView.addItemDecoration(new EqualSpaceItemDecoration(10));
    // speed up multi-view changes
    dialogLayout.recyclerView.setItemAnimator(null);
    // setup GridLayoutManager for RecyclerView
    int numColumns = UiUtils.isLandscape(context) ? 8 : 4;
    // Four columns in portrait and eight in landscape. The span lookup below widens cells for
    // photo-style sources.
    GridLayoutManager layoutManager = new GridLayoutManager(context, numColumns);
    // Unsplash and hub-device items take 2 spans, so portrait shows 4/2 = 2 per row and landscape
    // shows 8/2 = 4. Other sources take 1 span each. The switch reads defaultSource at layout
    // time, so changing the source changes the span.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        switch (defaultSource) {
          case SOURCE_UNSPLASH:
          case SOURCE_HUBITAT_DEVICE:
            return 2;
          default:
            return 1;
        }
      }
    });
    dialogLayout.recyclerView.setLayoutManager(layoutManager);
    // show adapter
    dialogLayout.recyclerView.setAdapter(adapter);

    // Tapping an image reports its URL and closes the dialog. Load-more only bumps pageNum, so the
    // next result set is appended rather than replacing the grid.
    adapter.setListener(new ImagePickerAdapter.ImageSelectedListener() {
      @Override
      public void handleIconClicked(ImagePickerAdapter.ImageDetails details) {
        log.debug("showImagePickerDialog: image selected: {}", details.url);
        // update imageview
        if (imageListener != null) imageListener.imageSelected(details.url);
        // close dialog
        dialog.dismiss();
      }

      @Override
      public void handleLoadMoreClicked() {
        pageNum++;
        searchImages();
      }
    });

    // make dialog full screen
    AppDialog.showDialog(dialog, AppDialog.DialogSize.FULL_SCREEN);

    // load initial results
    searchImages();

    // The first searchImages call has already run before the dialog is returned, so loading starts
    // immediately.
    return dialog;
  }

  /**
   * Builds the option list from all sources except the file manager, which is dropped in cloud or
   * test mode. choiceIdList and sourceList stay index-aligned, so the chosen index maps straight
   * back to a source.
   */
  private void showFilterDialog() {
    Context context = getContext();
    if (!Utils.isContextValid(context)) return;
    // filter options
    // -- add filter type: builtin, iconsdb, filemanager, unsplash, hubitat device, device

    // exclude certain defaultSources
    boolean isCloudMode = HubitatManager.getInstance().isCloudMode();
    boolean isTestMode = HubitatManager.isTestMode();
    // Copied into an ArrayList because the fixed-size list from Arrays.asList does not support
    // iterator removal.
    List<ImageSource> sourceList = new ArrayList<>(Arrays.asList(ImageSource.values()));
    List<Integer> choiceIdList = new ArrayList<>();
    Iterator<ImageSource> it = sourceList.iterator();
    while (it.hasNext()) {
      ImageSource source = it.next();
      // filemanager source not supported in cloud mode
      if (source == ImageSource.SOURCE_FILEMANAGER) {
        // Example: in cloud mode the list becomes builtin, iconsdb, Unsplash, ..., so option index
        // 1 maps to iconsdb rather than to the file manager.
        if (isCloudMode || isTestMode) {
          it.remove();
          continue;
        }
      }
      // show all labels
      choiceIdList.add(source.labelId);
    }

    new OptionsDialog(context)
      .titleId(R.string.image_source)
      .choiceIdList(choiceIdList)
      .optionListener(idx -> {
        // A negative index means nothing was chosen, and the current source is kept.
        if (idx >= 0) {
          defaultSource = sourceList.get(idx);
          // reset page; and search again!
          pageNum = 1;
          searchImages();

          // The gallery source also launches the system content chooser through MainActivity. The
          // returned content URI becomes currentUrl.
          if (defaultSource == ImageSource.SOURCE_DEVICE && context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            // allow user to select image from gallery
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            mainActivity.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.select_file)), (ok, intent1) -> {
              // show the selected image
              if (ok) {
                // show image
                currentUrl = intent1.getData().toString();
                log.debug("show: OK:{}, url:{}, isResumed:{}", true, currentUrl, isResumed());
                // Only touches the field while resumed. Otherwise onResume later copies currentUrl
                // into the field, and the watcher then refreshes the preview.
                if (isResumed()) dialogLayout.manualEntryEdit.setText(currentUrl);
              }
            });
          }
        }
      })
      .show();
  }

  @Override
  public void onResume() {
    super.onResume();

    log.debug("onResume: {}", currentUrl);
    // Pushes currentUrl back into the field, for example after returning from the gallery. This
    // setText also fires the manual-entry watcher, which resets pageNum to 1.
    dialogLayout.manualEntryEdit.setText(currentUrl);
    searchImages();
  }

  /**
   * Calls the init hook first, then shows through the activity's support fragment manager under
   * the tag "DIALOG". A non-activity context is only logged, and nothing is shown.
   */
  public ImagePickerDialog show(Context context) {
    init(context);
    if (context instanceof FragmentActivity) {
      show(((FragmentActivity) context).getSupportFragmentManager(), "DIALOG");
    } else {
      log.error("show: not activity! {}", context);
    }
    return this;
  }

  /** search for image; or user specified image url */
  private void searchImages() {
    ImageSource source = defaultSource;
    Context context = getContext();
    // The filter row label always reflects the active source.
    dialogLayout.filterText.setText(source.labelId);

    boolean isResultsVisible = (pageNum != 1);
    dialogLayout.recyclerView.setVisibility(isResultsVisible ? View.VISIBLE : View.GONE);
    // Gallery and typed-URL sources share the manual layout. That layout has the URL field, clear
    // button, preview and OK/Cancel. Grid sources instead show the results count and, except for
    // hub devices, the search box.
    boolean isManual = source == ImageSource.SOURCE_MANUALENTRY || source == ImageSource.SOURCE_DEVICE;
    dialogLayout.manualEntryEdit.setVisibility(isManual ? View.VISIBLE : View.GONE);
    dialogLayout.resultsText.setVisibility(isManual ? View.GONE : View.VISIBLE);
    dialogLayout.clearButton.getRoot().setVisibility(isManual ? View.VISIBLE : View.GONE);
    dialogLayout.imageView.setVisibility(isManual ? View.VISIBLE : View.GONE);
    dialogLayout.buttonsLayout.getRoot().setVisibility(isManual ? View.VISIBLE : View.GONE);
    dialogLayout.searchEdit.setVisibility((!isManual && source != ImageSource.SOURCE_HUBITAT_DEVICE) ? View.VISIBLE : View.GONE);

    if (isManual) {
      // show screen for user input of alternate url
      dialogLayout.clearButton.buttonText.setText(R.string.clear);
      dialogLayout.clearButton.buttonImage.setImageResource(R.drawable.icon_x);
      // Clearing sets empty text. Through the watcher, this updates currentUrl and shows the
      // no-results state.
      dialogLayout.clearButton.buttonLayout.setOnClickListener(v -> dialogLayout.manualEntryEdit.setText(null));

      String imageUrl = dialogLayout.manualEntryEdit.getText().toString();
      // The entered text goes through HubitatUtils.getRealUrl before it is previewed.
      imageUrl = HubitatUtils.getRealUrl(imageUrl);

      if (TextUtils.notEmpty(imageUrl)) {
        dialogLayout.emptyLayout.getRoot().setVisibility(View.GONE);
        // show manually entered image in preview
        Glide.with(dialogLayout.imageView)
          .load(imageUrl)
          .placeholder(R.drawable.device_image)
          .into(dialogLayout.imageView);
      } else {
        dialogLayout.emptyLayout.getRoot().setVisibility(View.VISIBLE);
        dialogLayout.emptyLayout.titleText.setText(R.string.no_results);
        dialogLayout.imageView.setVisibility(View.GONE);
      }
      // Manual sources never start a SearchTask, so any grid content is left as it was.
      return;
    }

    // Shows the loading state before the task starts. onPostExecute later replaces it with results
    // or "no results".
    String searchFor = dialogLayout.searchEdit.getText().toString();
    // reset empty text; in case there was an error, it will stay
    dialogLayout.emptyLayout.getRoot().setVisibility(View.VISIBLE);
    dialogLayout.emptyLayout.loginProgressBar.setVisibility(View.VISIBLE);
    dialogLayout.emptyLayout.titleText.setText(R.string.loading);

    SearchRequest searchRequest = new SearchRequest();
    searchRequest.context = context;
    searchRequest.searchFor = searchFor;
    searchRequest.dialogLayout = dialogLayout;
    searchRequest.imageSource = source;
    searchRequest.pageNum = pageNum;
    // cancel current job
    if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
      searchTask.cancel(true);
    }
    // search for new results
    searchTask = new SearchTask();
    searchTask.execute(searchRequest);
  }

  public DialogImagePickerBinding getDialogLayout() {
    return dialogLayout;
  }

  public ImagePickerDialog imageListener(ImageListener imageListener) {
    this.imageListener = imageListener;
    return this;
  }

  public ImagePickerDialog currentUrl(String currentUrl) {
    this.currentUrl = currentUrl;
    return this;
  }

  public ImagePickerDialog defaultSource(ImageSource defaultSource) {
    this.defaultSource = defaultSource;
    return this;
  }

  public ImagePickerDialog searchTask(SearchTask searchTask) {
    this.searchTask = searchTask;
    return this;
  }

  /**
   * Does nothing here. Being protected, it gives subclasses a place to prepare state just before
   * show() displays the dialog.
   */
  protected void init(Context context) {

  }

  public interface ImageListener {
    // called when user selects image
    void imageSelected(String url);
  }

  /**
   * Enum order is the order offered in the filter dialog and is also the ordinal saved in the
   * bundle. labelId is the string resource shown for each source.
   */
  public enum ImageSource {
    SOURCE_BUILTIN(R.string.builtin), SOURCE_FILEMANAGER(R.string.filemanager), SOURCE_ICONSDB(R.string.iconsdb), SOURCE_UNSPLASH(R.string.search_unsplash),
    SOURCE_HUBITAT_DEVICE(R.string.hubitat_device), SOURCE_DEVICE(R.string.select_device_image), SOURCE_MANUALENTRY(R.string.custom_url);

    int labelId;

    ImageSource(int labelId) {
      this.labelId = labelId;
    }
  }

  /** used to pass information from UI Thread to BG Thread */
  public static class SearchRequest {
    /**
     * A snapshot taken on the UI thread, so the background task does not read dialog fields while
     * the user keeps typing.
     */
    ImageSource imageSource;
    String searchFor;
    DialogImagePickerBinding dialogLayout;
    Context context;
    int pageNum;
  }

  /** class to hold image and text details */
  public static class SearchResults {
    /**
     * Images found for this request, possibly after the search-text filter.
     */
    List<ImagePickerAdapter.ImageDetails> imageList;
    SearchRequest request;
    int pageNum;
    /**
     * Only the Unsplash branch sets this, to the size of the fetched list. It stays 0 for every
     * other source.
     */
    int totalResults;
  }


  /**
   * Static, so it holds the dialog only through the request's binding and context. Each request
   * yields one SearchResults whose list the adapter either replaces or extends.
   */
  private static class SearchTask extends AsyncTask<SearchRequest, Void, SearchResults> {

    @Override
    protected SearchResults doInBackground(SearchRequest... searchRequests) {
      // NOTE: in the BACKGROUND thread here!
      SearchRequest request = searchRequests[0];
      ImageSource imageSource = request.imageSource;
      String searchFor = request.searchFor;
      Context context = request.context;
      // which page?
      int pageNum = request.pageNum;

      SearchResults searchResults = new SearchResults();
      searchResults.request = request;
      searchResults.imageList = new ArrayList<>();

      // If the context has gone, an empty result is returned without doing any work.
      if (!Utils.isContextValid(context)) return searchResults;

      boolean shouldFilter = true;

      // search iconsdb.com for white icons
      if (imageSource == ImageSource.SOURCE_ICONSDB) {
        // A non-empty search waits 500 ms first. A newer keystroke can cancel this task during the
        // pause, before any download happens.
        if (searchFor.length() > 0) Utils.sleep(500);
        if (isCancelled()) return searchResults;
        // load icons here
        // https://www.iconsdb.com/white-icons/?search=car
        String iconsUrl = "https://www.iconsdb.com/white-icons/?search=" + Uri.encode(searchFor);
        // A null page, such as after a download failure, gives an empty result.
        String html = NetworkUtils.downloadUrlToString(iconsUrl, null);
        if (html == null) return searchResults;
        // for each image tag, convert from:
        //  <img src="/icons/preview/white/calendar-3-xl.png" width="64" height="64" alt="">
        // to:
        //  https://www.iconsdb.com/icons/download/white/calendar-3-256.png
        int lastIndex = 0;
        // Scans forward through each preview image tag. When no tag is found, lastIndex becomes -1
        // and the loop ends. Cancellation also stops the scan between tags.
        while (!isCancelled() && lastIndex >= 0) {
          int startIndex = html.indexOf("<img src=\"/icons/preview/white/", lastIndex);
          if (startIndex >= 0) {
            // found another image; extract starting index
            startIndex = startIndex + "<img src=\"/icons/preview/white/".length();
            int endIndex = html.indexOf("-xl.png", startIndex);
            // Example: a preview path ending in "car-xl.png" gives the name "car", which becomes
            // the white "car-256.png" download URL. A tag with no "-xl.png" after it is skipped,
            // but the scan still moves past it.
            if (endIndex > 0) {
              // extract only partial name
              String imageName = html.substring(startIndex, endIndex);
              // use the white 256x256 download url
              String url = "https://www.iconsdb.com/icons/download/white/" + imageName + "-256.png";
              ImagePickerAdapter.ImageDetails imageDetails = new ImagePickerAdapter.ImageDetails(url);
              searchResults.imageList.add(imageDetails);
            }
          }
          // continue search at next point
          lastIndex = startIndex;
        }
        // done!
        return searchResults;
      }

      // search through all photos uploaded to the HE file manager
      if (imageSource == ImageSource.SOURCE_FILEMANAGER) {
        // Lists the hub's files. Only names that ImageUtils treats as images are kept.
        HubFileResponse resp = HubitatManager.getInstance().listHubFiles(null);
        if (resp != null) {
          // files are served from the hub's local/ path
          String baseUrl = NetworkUtils.fixUrl(HubitatManager.getServerUrl()) + "local/";
          // Example: file "porch.jpg" gives the fixed server URL + "local/porch.jpg".
          for (HubFileResponse.HubFile hubFile : resp.files) {
            if (ImageUtils.isImage(hubFile.name)) {
              ImagePickerAdapter.ImageDetails imageDetails = new ImagePickerAdapter.ImageDetails(baseUrl + hubFile.name);
              searchResults.imageList.add(imageDetails);
            }
          }
        }
      }
      // search Unsplash
      else if (imageSource == ImageSource.SOURCE_UNSPLASH) {
        // The same 500 ms pause and cancel check as the iconsdb branch.
        if (searchFor.length() > 0) Utils.sleep(500);
        if (isCancelled()) return searchResults;
        List<UnsplashPhoto> photoList = null;
        if (TextUtils.isEmpty(searchFor)) {
          // Empty text fetches a general list of 20 photos for the page. Otherwise a keyword
          // search runs for the page. Either way, a null list gives an empty result.
          photoList = UnsplashManager.getInstance().getImages(pageNum, 20);
          if (photoList != null) searchResults.totalResults = photoList.size();
        } else {
          UnsplashSearchResults unsplashSearchResults = UnsplashManager.getInstance().searchImages(searchFor, pageNum);
          if (unsplashSearchResults != null) {
            photoList = unsplashSearchResults.results;
            if (photoList != null) searchResults.totalResults = photoList.size();
          }
        }
        if (photoList == null) {
          return searchResults;
        }
        // -- we have all the photos; just need to return populated ImageList
        for (UnsplashPhoto photo : photoList) {
          UnsplashPhoto.UnsplashUrls urls = photo.urls;
          // prefer regular, then small, then full size
          String url = TextUtils.firstValid(urls.regular, urls.small, urls.full);
          String message = photo.user.name;
          // NOTE: description could be undefined
          if (photo.description != null) message += "\n" + photo.description;
          // The caption is the photographer's name, plus the description on a new line when there
          // is one.
          ImagePickerAdapter.ImageDetails imageDetails = new ImagePickerAdapter.ImageDetails(url, message);
          searchResults.imageList.add(imageDetails);
        }
        // Unsplash already applied the search server-side, and its URLs would not contain the
        // search words, so the local filter is skipped.
        shouldFilter = false;
      }
      // search Hubitat devices
      else if (imageSource == ImageSource.SOURCE_HUBITAT_DEVICE) {
        List<HubitatDevice> deviceList = HubitatManager.getInstance().getDevicesByType(DeviceType.TYPE_IMAGEVIEW, true);
        log.debug("searchTask: got:{} image devices", deviceList.size());
        for (HubitatDevice device : deviceList) {
          String image = HubitatUtils.getDeviceImage(device);
          if (TextUtils.notEmpty(image)) {
            String url = "device://" + device.id;
            ImagePickerAdapter.ImageDetails imageDetails = new ImagePickerAdapter.ImageDetails(url, device.getName());
            searchResults.imageList.add(imageDetails);
          }
        }
        // Hub devices have no search box, so no filtering is done.
        shouldFilter = false;
      }
      // default: show builtin icons
      else {
        try {
          // Reads the icon file names from the assets "icons" folder and sorts them
          // alphabetically, so the grid order is stable.
          String[] files = context.getAssets().list("icons");
          if (files == null) return searchResults;
          // sort files to keep right order
          Arrays.sort(files);
          for (String filename : files) {
            String url = "file:///android_asset/icons/" + filename;
            ImagePickerAdapter.ImageDetails imageDetails = new ImagePickerAdapter.ImageDetails(url);
            searchResults.imageList.add(imageDetails);
          }
        } catch (IOException e) {
          // ignore
          log.debug("doInBackground: IOException: {}", e.getMessage());
        }
      }

      // Applies to builtin and file-manager results only. A result is kept when its URL contains
      // the search text, ignoring case. For example, "Car" keeps ".../icons/car.png" and drops
      // ".../icons/bell.png".
      if (shouldFilter && searchFor.length() > 0) {
        // remove entries that don't have search criteria
        Iterator<ImagePickerAdapter.ImageDetails> iter = searchResults.imageList.iterator();
        while (iter.hasNext()) {
          ImagePickerAdapter.ImageDetails imageDetails = iter.next();
          if (!TextUtils.containsIgnoreCase(imageDetails.url, searchFor)) {
            iter.remove();
          }
        }
      }

      return searchResults;
    }

    @Override
    protected void onPostExecute(SearchResults searchResults) {

      // UI Thread
      SearchRequest request = searchResults.request;
      String searchFor = request.searchFor;
      ImageSource imageSource = request.imageSource;
      int pageNum = request.pageNum;
      DialogImagePickerBinding dialogLayout = request.dialogLayout;
      Context context = request.context;
      // Skips all view updates if the context is no longer valid.
      if (!Utils.isContextValid(context)) return;

      log.debug("onPostExecute: source:{}, search:{}, page#:{}, got:{}", imageSource, searchFor, pageNum, searchResults.imageList.size());
      // With no results, the grid is hidden, and the empty panel shows "no results" instead of the
      // loading spinner.
      boolean hasResults = searchResults.imageList.size() > 0;
      dialogLayout.recyclerView.setVisibility(hasResults ? View.VISIBLE : View.GONE);
      dialogLayout.emptyLayout.getRoot().setVisibility(hasResults ? View.GONE : View.VISIBLE);
      dialogLayout.emptyLayout.loginProgressBar.setVisibility(View.GONE);
      dialogLayout.emptyLayout.titleText.setText(R.string.no_results);

      ImagePickerAdapter adapter = (ImagePickerAdapter) dialogLayout.recyclerView.getAdapter();
      adapter.setImageSource(imageSource);
      // This is true only when Unsplash returned at least one photo, because totalResults is set
      // nowhere else.
      adapter.setHasMore(searchResults.totalResults > 0);
      // Page 1 replaces the adapter's list. Later pages append. The results count shows the
      // adapter's total after the change.
      if (pageNum == 1) {
        adapter.setImageList(searchResults.imageList);
      } else {
        adapter.addImages(searchResults.imageList);
      }
      dialogLayout.resultsText.setText(context.getString(R.string.search_results, adapter.getItemCount()));
    }

  }

}
