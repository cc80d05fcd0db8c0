/*
 * Backs the project gallery by turning user actions into calls on a single ProjectRepository and
 * exposing its LiveData queries. The constructor fetches the project list and purchase list once
 * and keeps them, so those getters hand out the same objects each time. Per-project queries
 * instead ask the repository anew on every call. Creation, cloning and rename methods build fresh
 * ProjectInfo, Frame and Texture objects and pass them to the repository. sendLog sends the
 * device's display metrics to Firebase Analytics as a single event.
 */
package com.dranoro.animator.gallery;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.SerializableProject;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.database.entity.Texture;
import com.dranoro.animator.util.ConstantInterface;
import com.dranoro.animator.util.FrameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GalleryViewModel extends AndroidViewModel {

    /**
     * Created once in the constructor and used by every data method.
     */
    private ProjectRepository mProjectRepository;

    /**
     * Fetched once in the constructor, so observers share one query instead of a new one per
     * getter call.
     */
    private LiveData<List<ProjectInfo>> mProjectInfoList;
    private LiveData<List<PurchaseData>> mPurchaseDataList;

    /**
     * Obtained from the application context rather than an activity, so it stays valid for the
     * ViewModel's whole lifetime.
     */
    private  final FirebaseAnalytics firebaseAnalytics;

    public GalleryViewModel(Application application) {
        super(application);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplication().getApplicationContext());

        mProjectRepository = new ProjectRepository(application);

        // Both LiveData are requested before any getter can run, which is why their getters never
        // return null.
        mProjectInfoList = mProjectRepository.getAllProjectsWithFirstFrame();
        mPurchaseDataList = mProjectRepository.getAllPurchaseData();

    }

    public LiveData<List<ProjectInfo>> getProjectInfoList() {
        return mProjectInfoList;
    }

    /**
     * Returns a new LiveData per call, so repeated calls for the same id give separate query
     * objects.
     */
    public LiveData<ProjectInfoWithFrames> getProjectInfoWithFrames(long idProject) {
        return mProjectRepository.getProjectWithFramesByID(idProject);
    }

    public LiveData<List<PurchaseData>> getPurchaseDataList() {
        return mPurchaseDataList;
    }

    /**
     * Each call asks the repository again, so callers should hold on to the result instead of
     * re-calling on every update.
     */
    public LiveData<List<Texture>> getAllTextureByIdProject(long idProject) {
        return mProjectRepository.getAllTextureByIdProject(idProject);
    }

    /**
     * Builds the full replacement set of purchase rows from a billing query result; an empty or
     * fully filtered input still reaches the repository as an empty list.
     */
    public void updateAllPurchaseData(List<Purchase> purchaseList){
        List<PurchaseData> purchaseDataList = new LinkedList<>();
        for ( Purchase p : purchaseList){
            // Keeps only purchases whose SKU equals "premium_ads_free" and whose state is
            // PURCHASED, so pending ones are dropped; each match adds its own row, even when SKUs
            // repeat.
            if(p.getSku().equals("premium_ads_free")
                    && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                PurchaseData tmp = new PurchaseData();
                tmp.setSku(p.getSku());
                purchaseDataList.add(tmp);
            }
        }

        mProjectRepository.updateAllPurchaseData(purchaseDataList);
    }

    /**
     * Single-purchase path, unlike the batch method above, checks only the purchase state and
     * stores any SKU.
     */
    public void insertPurchase(Purchase purchase){
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        PurchaseData purchaseData = new PurchaseData();
        purchaseData.setSku(purchase.getSku());
        mProjectRepository.insertPurchaseData(purchaseData);
    }

    /**
     * Project settings are filled in first, then one all-white frame of the requested size, and
     * both are inserted together.
     */
    public void generateNewProject(String nameProject,int width, int height) {
        Log.d(TAG, "generate new project height : " + height + " width : " + width);
        ProjectInfo info = new ProjectInfo();
        info.setDate(new Date());
        info.setNameProject(nameProject);
        // One because exactly one frame is built below; this count must match the frame list.
        info.setCountFrames(1);
        info.setWidth(width);
        info.setHeight(height);
        info.setDelayMs(200);

        int colorBold = Color.BLACK;
        int colorNormal = Color.GRAY;
        int colorDot = Color.LTGRAY;
        info.setColorGrid_Bold(colorBold);
        info.setColorGrid_normal(colorNormal);
        info.setColorDot(colorDot);

        info.setGridType(ConstantInterface.GRID_LINE);
        info.setPixelType(ConstantInterface.PIXEL_SQUARE);
        info.setBackgroundFrame(0);
        info.setBackgroundAlpha(100);

        // Zero hue and saturation make a pure gray whose brightness is the third value, 0.74 here
        // and 0.94 below.
        float[] hsv = {0, 0, (float) 0.74};//светлый-серый цвет  первого задника
        int checkers_Color_1 = Color.HSVToColor(hsv);
        info.setCheckersColor_1(checkers_Color_1);

        hsv = new float[]{0, 0, (float) 0.94};// почти белый цвет  второго задника
        int checkers_Color_2 = Color.HSVToColor(hsv);
        info.setCheckersColor_2(checkers_Color_2);

        info.setCheckersType(PixelGird.CHECKERS_NONE);

        // One past the count of ImmutablePaletteColors constants, so with 5 constants the index
        // would be 6.
        info.setPaletteIndex(1 + ImmutablePaletteColors.values().length);


        //first frame
        Frame frame = new Frame();
        // Frame numbering starts at 1 here, matching the count of 1 set above.
        frame.setFrameNumber(1);

        frame.setExceptions(true);
        // Rows come first: the array is height by width, so a 16 by 8 request gives 8 rows of 16
        // pixels.
        int [][] tmpFrame = new int[height][width];

        // Every cell is filled, so a zero width or height just leaves the array empty.
        for (int i = 0; i<height ;i++){
            for (int j= 0; j<width ;j++){
                tmpFrame[i][j] = Color.WHITE;
            }
        }

        frame.setFrame(tmpFrame);

        List<Frame> frameList = new ArrayList<>();
        frameList.add(frame);

        ProjectInfoWithFrames projectWithFrames = new ProjectInfoWithFrames();
        projectWithFrames.setProjectInfo(info);
        projectWithFrames.setFrames(frameList);

        mProjectRepository.insertProjectWithFrames(projectWithFrames);
    }

    /**
     * Copies the settings field by field into a new ProjectInfo, rebuilds each frame and texture,
     * and inserts them as a new project with a fresh date.
     */
    public void cloneProject(SerializableProject serializableProject) {
        ProjectInfoWithFrames originalProjectInfoWithFrames = serializableProject.getProjectInfoWithFrames();
        ProjectInfo originalProjectInfo = originalProjectInfoWithFrames.mProjectInfo;
        ProjectInfo projectInfo = new ProjectInfo();

        projectInfo.setDate(new Date());
        projectInfo.setNameProject(originalProjectInfo.getNameProject());
        projectInfo.setWidth(originalProjectInfo.getWidth());
        projectInfo.setHeight(originalProjectInfo.getHeight());
        projectInfo.setCountFrames(originalProjectInfo.getCountFrames());
        projectInfo.setDelayMs(originalProjectInfo.getDelayMs());

        projectInfo.setFirstFrame(originalProjectInfo.getFirstFrame());
        projectInfo.setColorGrid_Bold(originalProjectInfo.getColorGrid_Bold());
        projectInfo.setColorGrid_normal(originalProjectInfo.getColorGrid_normal());
        projectInfo.setColorDot(originalProjectInfo.getColorDot());

        projectInfo.setGridType(originalProjectInfo.getGridType());
        projectInfo.setPixelType(originalProjectInfo.getPixelType());
        projectInfo.setBackgroundFrame(originalProjectInfo.getBackgroundFrame());
        projectInfo.setBackgroundAlpha(originalProjectInfo.getBackgroundAlpha());
        projectInfo.setCheckersColor_1(originalProjectInfo.getCheckersColor_1());
        projectInfo.setCheckersColor_2(originalProjectInfo.getCheckersColor_2());
        projectInfo.setCheckersType(originalProjectInfo.getCheckersType());
        projectInfo.setPaletteIndex(originalProjectInfo.getPaletteIndex());

        List<Frame> originalFrameList = originalProjectInfoWithFrames.getFrames();
        // Sorts the list returned by getFrames() in place, so the source project's frame order
        // changes too; the copies are then built in that sorted order.
        Collections.sort(originalFrameList, new FrameComparator());
        List<Frame>  frameList = new ArrayList<>();

        for (int i = 0; i < originalFrameList.size(); i++) {
            Frame tmpOriginalFrame = originalFrameList .get(i);
            Frame frame = new Frame();
            frame.setFrameNumber(tmpOriginalFrame.getFrameNumber());
            // Frame number, exception flag and pixel data are carried over; the new Frame object's
            // other fields are left unset.
            frame.setExceptions(tmpOriginalFrame.isExceptions());
            frame.setFrame(tmpOriginalFrame.getFrame());
            frameList.add(frame);
        }

        ProjectInfoWithFrames projectWithFrame = new ProjectInfoWithFrames();
        projectWithFrame.setProjectInfo(projectInfo);
        projectWithFrame.setFrames(frameList);

        // Only each texture's date and frame data are copied onto new Texture objects.
        List<Texture> originalTextureList = serializableProject.getTextures();
        List<Texture> textureList = new ArrayList<>();

        for (int i = 0; i < originalTextureList.size(); i++) {
            Texture tmpOriginalTexture = originalTextureList .get(i);
            Texture texture = new Texture();
            texture.setDate(tmpOriginalTexture.getDate());
            texture.setTextureFrame(tmpOriginalTexture.getTextureFrame());

            textureList.add(texture);
        }


        // Frames and textures go to the repository in one call, as opposed to
        // insertProjectWithFrames in generateNewProject.
        SerializableProject serializableProjectNew = new SerializableProject(textureList, projectWithFrame);
        mProjectRepository.insertProjectWithFramesAndTexture(serializableProjectNew);

    }

    public void deleteProject(ProjectInfo projectInfo) {
        mProjectRepository.deleteProject(projectInfo);
    }

    /**
     * Renames the given object itself before the update, so the caller's ProjectInfo also shows
     * the new name.
     */
    public void renameProjectInfo(ProjectInfo projectInfo, String newNameProject ) {
        projectInfo.setNameProject(newNameProject);
        mProjectRepository.updateProject(projectInfo);
    }

    public void sendLog(){
        Bundle bundle = new Bundle();

        DisplayMetrics metrics = this.getApplication().getApplicationContext().getResources().getDisplayMetrics();
        // Builds one line such as "density:2.0 densityDpi:320 heightPixels:1920 widthPixels:1080"
        // by appending each value to the string.
        String displayMetrics  = "density:" + metrics.density;
         displayMetrics = displayMetrics + " densityDpi:" + metrics.densityDpi;
         displayMetrics = displayMetrics + " heightPixels:" + metrics.heightPixels;
         displayMetrics = displayMetrics + " widthPixels:" + metrics.widthPixels;

        Log.d(TAG, displayMetrics);

        bundle.putString("DisplayMetrics", displayMetrics );
        // The whole string goes in a single bundle entry, so it is logged as one text value rather
        // than as separate numbers.
        firebaseAnalytics.logEvent("DISPLAYMETRICS", bundle);

    }

    private static final String TAG = "GalleryViewModel";

}
