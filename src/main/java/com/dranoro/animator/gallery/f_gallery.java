/*
 * Shows the saved projects from an activity-scoped view model in a one-column list, and sends each
 * item action (open, rename, delete, clone, export) and the create, buy and tutorial buttons
 * through dialogs or activities. Dialog answers come back through onActivityResult, told apart by
 * the request codes at the bottom. LiveData observers apply database changes and use two flags set
 * elsewhere: mRequireScroll jumps to the top and mRequieOpen opens the first project after a
 * create. A billing manager tied to the view lifecycle stores purchases through the view model,
 * and the stored purchase list sets the premium ad state and the buy banner.
 */
package com.dranoro.animator.gallery;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranoro.animator.R;
import com.dranoro.animator.Tutorial.TutorialFragment;
import com.dranoro.animator.biling.AdvertisingManagerNewAPI;
import com.dranoro.animator.biling.BillingManger;
import com.dranoro.animator.database.SerializableProject;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.database.entity.Texture;
import com.dranoro.animator.dialogs.DeleteDialog;
import com.dranoro.animator.dialogs.RenameDialog;
import com.dranoro.animator.encoder.FragmentEncoder;
import com.dranoro.animator.painting.f_painting;
import com.dranoro.animator.util.DialogTools;

import java.util.List;

/**
 * Needs a host activity: the view model, billing manager and ad calls all use requireActivity(),
 * and dialogs report back with setTargetFragment.
 */
public class f_gallery extends Fragment {

    private GalleryRecyclerAdapter mAdapter;

    private static final String EXPORT_ID_PROJECT = "export_id_project",
            TAG = "f_gallery";

    /**
     * Scoped to the activity in onCreate, so it outlives this fragment's view and is shared with
     * anything else using the same activity.
     */
    private GalleryViewModel mGalleryViewModel;

    private RecyclerView mRecyclerView;
    private FloatingActionButton mNewProjectBtn,tutorial,buy;

    /**
     * Project chosen for export, written into saved state so the permission callback can still
     * export it after the fragment is recreated.
     */
    private long mExportIdProject;
    /**
     * Set by the clone observer and the CREATE result, and cleared by the project list observer
     * after it scrolls to the top.
     */
    private volatile boolean mRequireScroll = false;
    /**
     * Set only by the CREATE result; the next project list emission opens its first entry and
     * clears it.
     */
    private boolean mRequieOpen = false;
    /**
     * Latest list from the database observer; positions returned by the rename and delete dialogs
     * are indexes into it, so it is null until the first emission.
     */
    private List<ProjectInfo> mProjectInfos;
    private AdvertisingManagerNewAPI mAdvertisingManagerNewAPI;
    private FrameLayout buy_block;
    private BillingManger billingManger;

    /**
     * Builds an intent for a_gallery, the activity that hosts this screen.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, a_gallery.class);
    }

    /**
     * Stops a second painting screen from starting on a repeated tap; onResume clears it once this
     * screen is back in front.
     */
    private boolean open = false;

    // Fragment lifecycle methods start
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("ConstantConditions")
        GalleryViewModelFactory factory = new GalleryViewModelFactory(requireActivity().getApplication());
        mGalleryViewModel = new ViewModelProvider(requireActivity(), factory).get(GalleryViewModel.class);

        // The export id survives recreation; with no saved state it keeps its default of 0.
        if (savedInstanceState != null) {
            mExportIdProject = savedInstanceState.getLong(EXPORT_ID_PROJECT, 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView, yet the item Open callback and onStop both
        // call it.
        mAdvertisingManagerNewAPI = new AdvertisingManagerNewAPI();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.gallery, container, false);

        initView(v);

        // The adapter gets the application context, so it holds no reference to the activity.
        mAdapter = new GalleryRecyclerAdapter(requireActivity().getApplicationContext());

        mAdapter.setItemListener(new GalleryRecyclerAdapter.ItemListener() {

            @Override
            public void Open(long idProject, int width, int height) {
                Log.d(TAG, "start painting activity with id project : " + idProject);
                // First tap sets the guard; later taps do nothing until onResume resets it.
                if (!open) {
                    open = true;

                    // The painting activity starts only inside the task handed to the ad manager,
                    // which runs it when its show call finishes.
                    mAdvertisingManagerNewAPI.show(requireActivity(), new AdvertisingManagerNewAPI.AdTask() {
                        @Override
                        public void execute() {
                            mAdapter.resetSelection();
                            startActivityForResult(f_painting.newIntent(requireActivity(), idProject, width, height), REQUEST_CODE_ID_PROJECT);
                        }
                    });
                }
            }

            @Override
            public void Rename(ProjectInfo projectInfo, int position) {
                String oldName = projectInfo.getNameProject();

                RenameDialog dialog = RenameDialog.newInstance(oldName, position);
                // The target fragment and RENAME code send the new name to onActivityResult.
                dialog.setTargetFragment(f_gallery.this, RENAME);
                dialog.show(getFragmentManager(), "rename_dialog");

                Log.d(TAG, "rename old name : " + projectInfo.getNameProject() + " to position " + position);
            }

            @Override
            public void Delete(ProjectInfo projectInfo, int position) {
                DeleteDialog dialog = DeleteDialog.newInstance(position, DeleteDialog.TYPE_DELETE);
                dialog.setTargetFragment(f_gallery.this, DELETE);
                dialog.show(getFragmentManager(), "deleteDialog");
            }

            @Override
            public void Clone(final long idProject) {
                // Project frames and textures are two separate queries and both are needed to
                // build the copy.
                LiveData<ProjectInfoWithFrames> projectWithFramesLiveData = mGalleryViewModel.getProjectInfoWithFrames(idProject);
                LiveData<List<Texture>> textureListLiveData = mGalleryViewModel.getAllTextureByIdProject(idProject);

                // The outer observer registers the inner one, then removes itself, so only the
                // first project emission is used.
                projectWithFramesLiveData.observe(getViewLifecycleOwner(), new Observer<ProjectInfoWithFrames>() {
                    @Override
                    public void onChanged(final ProjectInfoWithFrames projectInfoWithFrames) {
                        textureListLiveData.observe(getViewLifecycleOwner(), new Observer<List<Texture>>() {
                            @Override
                            public void onChanged(List<Texture> textureList) {
                                // Runs once both queries have delivered; it removes its own
                                // observer after cloning and raises mRequireScroll, so the list
                                // update that the insert causes scrolls to the top.
                                SerializableProject project = new SerializableProject(textureList, projectInfoWithFrames);
                                mGalleryViewModel.cloneProject(project);
                                textureListLiveData.removeObservers(getViewLifecycleOwner());
                                mRequireScroll = true;
                                Log.d(TAG, "cloned project with id " + idProject);
                            }
                        });
                        projectWithFramesLiveData.removeObservers(getViewLifecycleOwner());
                    }
                });
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void Export(final long idProject) {
                mAdapter.resetSelection();
                exportProject(idProject);
            }
        });

        // Every database change replaces the adapter data and mProjectInfos before the one-shot
        // flags are checked.
        mGalleryViewModel.getProjectInfoList().observe(getViewLifecycleOwner(), new Observer<List<ProjectInfo>>() {
            @Override
            public void onChanged(List<ProjectInfo> projectInfoList) {
                mAdapter.setProjectInfoList(projectInfoList);
                mProjectInfos = projectInfoList;
                if (mRequireScroll) {
                    mRecyclerView.scrollToPosition(0);
                    mRequireScroll = false;
                    Log.d(TAG, "scroll to position 0");
                }
                // After a create, the entry at index 0 is taken as the project just made and
                // opened, with its width and height, behind the same ad step as a tap.
                if (mRequieOpen) {
                    mRequieOpen = false;
                    final long idProject = mProjectInfos.get(0).getIdProject();
                    final int width =  mProjectInfos.get(0).getWidth();
                    final int height =  mProjectInfos.get(0).getHeight();

                    mAdvertisingManagerNewAPI.show(requireActivity(), new AdvertisingManagerNewAPI.AdTask() {
                        @Override
                        public void execute() {
                            startActivityForResult(f_painting.newIntent(requireActivity(), idProject, width, height), REQUEST_CODE_ID_PROJECT);
                        }
                    });

                }
                Log.d(TAG, "DB change");
            }
        });

        // One billing manager per application; adding it as an observer of the view lifecycle lets
        // it follow this view's lifecycle events.
        billingManger = BillingManger.getInstance(requireActivity().getApplication());
        getViewLifecycleOwner().getLifecycle().addObserver(billingManger);
        billingManger.setPurchaseListener(new BillingManger.PurchaseListener() {
            @Override
            public void bought(Purchase purchase) {
                // Each new purchase is stored, and the purchase data observer below then hides the
                // banner.
                mGalleryViewModel.insertPurchase(purchase);
                Log.d(TAG, "bought SKU -> " + purchase.getSku());
            }

            @Override
            public void getPurchases(List<Purchase> purchases) {
                // Replaces the stored purchase rows with the billing client's current list.
                mGalleryViewModel.updateAllPurchaseData(purchases);
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void getPurchasesResponseCode(int purchasesResponseCode) {
                Toast toast;
                // Each of the three handled codes shows its own long toast; any other code shows
                // nothing.
                switch (purchasesResponseCode) {
                    case 211:
                        toast = DialogTools.getCustomToast(requireActivity(), R.string.buy_succ);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.show();
                        Log.d(TAG, "getPurchasesResponseCode -> + PURCHASE_OK");
                        break;
                    case 212:
                        toast = DialogTools.getCustomToast(requireActivity(), R.string.buy_cancel);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.show();
                        Log.d(TAG, "getPurchasesResponseCode -> + PURCHASE_CANCELED");
                        break;
                    case 213:
                        toast = DialogTools.getCustomToast(requireActivity(), R.string.buy_error);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.show();
                        Log.d(TAG, "getPurchasesResponseCode -> + PURCHASE_ERROR");
                        break;
                }
            }
        });

        mGalleryViewModel.getPurchaseDataList().observe(getViewLifecycleOwner(), new Observer<List<PurchaseData>>() {
            @Override
            public void onChanged(List<PurchaseData> purchaseDataList) {
                Log.d(TAG, "purchaseDataList size -> " + purchaseDataList.size());

                // Premium is cleared first and set again only if some row has the ad-free SKU, so
                // a purchase that has disappeared from the store also removes premium.
                AdvertisingManagerNewAPI.setPremium(false);

                for (PurchaseData purchaseData : purchaseDataList) {
                    if (purchaseData.getSku().equals("premium_ads_free")) {
                        AdvertisingManagerNewAPI.setPremium(true);
                    }
                }

                // The banner is hidden when any purchase row exists, whatever its SKU, and shown
                // again when the list is empty.
                if (purchaseDataList.size() > 0) {
                    buy_block.setVisibility(View.GONE);
                } else {
                    buy_block.setVisibility(View.VISIBLE);
                }

            }
        });

        mRecyclerView.setAdapter(mAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 1); //сетка с одной колонкой

        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Items are allowed to change the list's size, so RecyclerView does not skip layout passes
        // for it.
        mRecyclerView.setHasFixedSize(false); //изминение фиксированость/не фиксированость

        buy.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.white, null)));

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the buy dialog returns RESULT_OK with the BUY code, which then starts
                // the billing flow.
                BuyDialog dialog=BuyDialog.newInstance();
                dialog.setTargetFragment(f_gallery.this,BUY);
                dialog.show(getFragmentManager(),"buy dialog");
            }
        });

        mNewProjectBtn.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.white, null)));

        mNewProjectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create dialog sends the name, width and height back under the CREATE code.
                CreateDialog dialog = CreateDialog.newInstance();
                dialog.setTargetFragment(f_gallery.this, CREATE);
                dialog.show(getFragmentManager(), "create dialog");
            }
        });

        tutorial.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.white, null)));

        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = TutorialFragment.newIntent(requireActivity());
                // onActivityResult has no case for request code 2, so whatever the tutorial
                // returns is ignored.
                startActivityForResult(intent, 2);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the painting screen makes project taps work again.
        open = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Loads the next ad while the screen is stopped, so the next open has one to show.
        mAdvertisingManagerNewAPI.load(requireContext());

        // Runs on every stop, after the ad load is started.
        mGalleryViewModel.sendLog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the export id is kept; the two flags and the open guard start over after
        // recreation.
        outState.putLong(EXPORT_ID_PROJECT, mExportIdProject);
    }

    // Fragment lifecycle methods end

    // Fragment request permission methods start
    private void exportProject(long idProject) {
        // Stored before the permission check because the grant callback has no other way to learn
        // which project to export.
        mExportIdProject = idProject;
        if (checkPermissions()) {
            startActivity(FragmentEncoder.newIntent(requireActivity(), mExportIdProject));
            Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE granted, selected project id : " + mExportIdProject);
        } else {
            // The answer comes to onRequestPermissionsResult under REQUEST_CODE_STORAGE; nothing
            // is exported until then.
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE not granted");
        }
    }

    private boolean checkPermissions() {
        // Both permissions must be granted; if either is missing, both are requested again.
        return ContextCompat.checkSelfPermission(requireActivity(), WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireActivity(), READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE) {
            // Indexes 0 and 1 follow the order of the request in exportProject, write first and
            // read second.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivity(FragmentEncoder.newIntent(requireActivity(), mExportIdProject));
                Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE granted, selected project id : " + mExportIdProject);
            } else Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE not granted");
        }
    }

    // Fragment request permission methods end

    // Fragment other overrided android methods start

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent result) {
        // A cancelled dialog or an empty result does nothing, whatever its request code.
        if (resultCode == RESULT_OK) {
            if (result != null) {
                switch (requestCode) {
                    case RENAME:
                        // The position defaults to 0 when the extra is missing, so a bad result
                        // renames the first project.
                        int index = result.getIntExtra("extra_positions", 0);
                        String newName = result.getStringExtra("extra_new_name");
                        // The index refers to the list as it was at the last emission, which is
                        // the list the dialog's position came from.
                        mGalleryViewModel.renameProjectInfo(mProjectInfos.get(index), newName);
                        Log.d(TAG, "rename new name : " + mProjectInfos.get(index).getNameProject() + " to position " + index);
                        break;

                    case CREATE:
                        String newProjectName = result.getStringExtra("new name");
                        // Size extras default to 0 when they are missing and go to the view model
                        // unchanged.
                        int h = result.getIntExtra("height", 0);
                        int w = result.getIntExtra("width", 0);

                        mGalleryViewModel.generateNewProject(newProjectName, w, h);
                        // Both flags wait for the insert to reach the list observer: it then
                        // scrolls to the top and opens index 0.
                        mRequireScroll = true;
                        mRequieOpen = true;
                        Log.d(TAG, "create new project width : " + w + " height " + h);
                        break;
                    case DELETE:
                        // Integer.MAX_VALUE marks a missing position, and in that case nothing is
                        // deleted.
                        int deletePosition = result.getIntExtra("DELETE_POSITION",Integer.MAX_VALUE);
                        if(deletePosition!=Integer.MAX_VALUE){
                            mGalleryViewModel.deleteProject(mProjectInfos.get(deletePosition));
                        }
                        break;
                    case BUY:
                        // The outcome comes back through the PurchaseListener: response codes give
                        // a toast, and bought() stores the purchase.
                        billingManger.launchBillingFlow(requireActivity(), "premium_ads_free");
                        Log.d(TAG, "buy_block onClick() SKU -> premium_ads_free");
                }
            }
        }
    }

    // Fragment other overrided android methods end

    void initView(View v) {
        // Must run before onCreateView sets up the list and buttons, since every view field is
        // null until it does.
        tutorial=v.findViewById(R.id.tutorial);
        mNewProjectBtn = (FloatingActionButton) v.findViewById(R.id.ib_new_file);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_gallery);
        buy_block = v.findViewById(R.id.buy_block);
        buy=v.findViewById(R.id.buy);
    }

    /**
     * The four dialog codes are distinct so onActivityResult can tell the dialogs apart;
     * REQUEST_CODE_ID_PROJECT, used for the painting screen, has no case there.
     */
    private static final int REQUEST_CODE_ID_PROJECT = 0, REQUEST_CODE_STORAGE = 3101,
            CREATE = 222,RENAME=221,BUY=223,DELETE=224;

}
