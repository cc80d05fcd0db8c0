/*
 * Holds the state of one animation project's editing screen and applies frame edits both to the
 * in-memory frame list and to the repository. The project with its frames and the purchase data
 * are exposed as LiveData from ProjectRepository, while the current position and delay are
 * MutableLiveData seeded from the constructor arguments. Frame positions are stored as 1-based
 * frame numbers, so each edit renumbers the frames it shifts and sends their FrameInfo to the
 * repository. Each edit also bumps a per-action counter, and when the ViewModel is cleared the
 * counts are sent to Firebase Analytics as one event.
 */
package com.dranoro.animator.animation;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.FrameInfo;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.util.FrameComparator;
import com.dranoro.animator.util.UtilTools;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnimationViewModel extends AndroidViewModel {

    private static final String TAG = "AnimationViewModel";
    private ProjectRepository mProjectRepository;
    private FrameComparator mFrameComparator;
    private LiveData<ProjectInfoWithFrames> mProjectInfoWithFrames;
    private LiveData<List<PurchaseData>> mPurchaseDataList;
    private MutableLiveData<Integer> mPosition;
    private MutableLiveData<Integer> mDelay;

    //adding FirebaseAnalytics tracking
    private HashMap<Integer, Integer> actionTelemetry = new HashMap<>();
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Maps the action codes passed to logValueChange to the names used as keys in the analytics
     * event.
     */
    public HashMap<Integer, String> dictionary = new HashMap<>();


    public AnimationViewModel(Application application, long idProject, int initialPosition, int initialDelayMs) {
        super(application);
        mProjectRepository = new ProjectRepository(application);
        // The repository owns this LiveData; the screen observes it to get the project and its
        // frames.
        mProjectInfoWithFrames = mProjectRepository.getProjectWithFramesByID(idProject);
        mPosition = new MutableLiveData<>(initialPosition);
        mDelay = new MutableLiveData<>(initialDelayMs);
        mFrameComparator = new FrameComparator();
        mPurchaseDataList = mProjectRepository.getAllPurchaseData();

        //adding FirebaseAnalytics tracking
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplication().getApplicationContext());
        dictionaryInit();
    }

    private void dictionaryInit() {
        dictionary.put(1, "ADD");
        dictionary.put(2, "ADD_COPY");
        dictionary.put(3, "IMPORT");
        dictionary.put(4, "DELETE");
        dictionary.put(5, "DELAY");
    }

    @Override
    protected void onCleared() {
        // The analytics event is sent once, at the end of the ViewModel's life, so it covers every
        // edit made while the screen was in use.
        super.onCleared();
        // write data collected log to Firebase
        sendLog();
        Log.d(TAG,"oncleared()");
    }

    // logging new value
    private void logValueChange(int val) {
        // A code seen for the first time starts at 1; later calls add one, so three deletes leave
        // 4 -> 3.
        if (actionTelemetry.containsKey(val)) {
            Integer count = actionTelemetry.get(val);
            actionTelemetry.put(val, ++count);
        } else {
            actionTelemetry.put(val, 1);
        }
    }


    // replace valueInteger as valueName key
    private HashMap<String, Integer> getValueLog() {
        HashMap<String, Integer> resultMap = new HashMap<>();
        // Every code passed to logValueChange is one of 1 to 5, so each key has a name in
        // dictionary.
        for (Map.Entry<Integer, Integer> integerIntegerEntry : actionTelemetry.entrySet()) {
            int key = integerIntegerEntry.getKey();
            String valueName = dictionary.get(key);
            resultMap.put(valueName, integerIntegerEntry.getValue());
        }
        return resultMap;
    }

    // send logged data to firebase
    private void sendLog() {
        HashMap<String, Integer> valueLog = getValueLog();

        Bundle bundle = new Bundle();
        // Each action name becomes an int parameter of the event, for example DELETE = 3; actions
        // never used are absent from the bundle.
        for (Map.Entry<String, Integer> stringIntegerEntry : valueLog.entrySet()) {
            Log.d(TAG, stringIntegerEntry.getKey() + " = " + stringIntegerEntry.getValue());
            bundle.putInt(stringIntegerEntry.getKey(), stringIntegerEntry.getValue());
        }

        firebaseAnalytics.logEvent("AnimationVMlog", bundle);
    }

    public LiveData<ProjectInfoWithFrames> getProjectInfoWithFrames() {
        return mProjectInfoWithFrames;
    }

    public LiveData<List<PurchaseData>> getPurchaseDataList() {
        return mPurchaseDataList;
    }

    public MutableLiveData<Integer> getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        // Negative positions are ignored and leave the previous value in place.
        if (position > -1) {
            mPosition.setValue(position);
        }
    }

    public MutableLiveData<Integer> getDelay() {
        return mDelay;
    }

    public void setDelay(int delay) {
        mDelay.setValue(delay);

        //adding FirebaseAnalytics tracking
        logValueChange(5);
    }

    /**
     * Moves the frame at oldPosition down to newPosition by adjacent swaps, giving each swapped
     * pair its 1-based number. With oldPosition 3 and newPosition 1, the swaps are (3,2) then
     * (2,1), and the moved frame ends at index 1 with number 2. Only the list changes;
     * updateFrames must be called to store the numbers.
     */
    public void moveLeft(List<Frame> frameList, int oldPosition, int newPosition) {
        for (int i = oldPosition; i > newPosition; i--) {
            Collections.swap(frameList, i, i - 1);
            frameList.get(i).setFrameNumber(i + 1);
            frameList.get(i - 1).setFrameNumber(i);
        }
    }

    /**
     * Mirror of moveLeft: adjacent swaps carry the frame at oldPosition up to newPosition, and
     * indexes i and i+1 get numbers i+1 and i+2. Nothing is stored here.
     */
    public void moveRight(List<Frame> frameList, int oldPosition, int newPosition) {
        for (int i = oldPosition; i < newPosition; i++) {
            Collections.swap(frameList, i, i + 1);
            frameList.get(i).setFrameNumber(i + 1);
            frameList.get(i + 1).setFrameNumber(i + 2);
        }
    }

    /**
     * Adds a blank frame right after position, sized like the frame at position, so the list must
     * hold a frame there with at least one row. Every cell starts at -1.
     */
    public void insertEmptyFrame(List<Frame> frameList, int position, long projectId) {
        //create Empty array
        int lengthY = frameList.get(position).getFrame().length;
        int lengthX = frameList.get(position).getFrame()[0].length;
        int[][] frame = new int[lengthY][lengthX];
        for (int[] line : frame) {
            Arrays.fill(line, -1);
        }

        Frame newFrame = new Frame();
        newFrame.setProjectInfoID(projectId);
        newFrame.setExceptions(true);
        newFrame.setFrame(frame);
        // The new frame sits at index position+1, so its 1-based number is position+2; with 4
        // frames and position 1 it becomes number 3.
        newFrame.setFrameNumber(position + 2);
        mProjectRepository.insertFrame(newFrame);
        frameList.add(position + 1, newFrame);
        List<FrameInfo> listInfo = new LinkedList<>();
        // Frames after the inserted one shift up by one index and are renumbered to index+1; in
        // the example above, old numbers 3 and 4 become 4 and 5. Only these shifted frames are
        // sent to the repository.
        for (int i = position + 2; i < frameList.size(); i++) {
            Frame currentFrame = frameList.get(i);
            currentFrame.setFrameNumber(i + 1);
            listInfo.add(new FrameInfo(currentFrame.getIdFrame(), currentFrame.getFrameNumber(),
                    currentFrame.isExceptions()));
        }
        mProjectRepository.updateListFrameInfo(listInfo);

        //adding FirebaseAnalytics tracking
        logValueChange(1);
    }

    /**
     * Same insert-and-renumber steps as insertEmptyFrame, but the new frame takes the exceptions
     * flag and a cloned pixel grid of the frame at position.
     */
    public void insertCopyFrame(List<Frame> frameList, int position, long projectId) {
        Frame copyFrame = new Frame();
        copyFrame.setProjectInfoID(projectId);
        copyFrame.setExceptions(frameList.get(position).isExceptions());
        copyFrame.setFrame(UtilTools.cloneColorList(frameList.get(position).getFrame()));
        copyFrame.setFrameNumber(position + 2);
        mProjectRepository.insertFrame(copyFrame);
        frameList.add(position + 1, copyFrame);
        List<FrameInfo> listInfo = new LinkedList<>();
        for (int i = position + 2; i < frameList.size(); i++) {
            Frame currentFrame = frameList.get(i);
            currentFrame.setFrameNumber(i + 1);
            listInfo.add(new FrameInfo(currentFrame.getIdFrame(), currentFrame.getFrameNumber(),
                    currentFrame.isExceptions()));
        }
        mProjectRepository.updateListFrameInfo(listInfo);

        //adding FirebaseAnalytics tracking
        logValueChange(2);
    }

    /**
     * Same insert-and-renumber steps as insertEmptyFrame, using the given pixel grid as the new
     * frame's data.
     */
    public void insertImportFrame(List<Frame> frameList, int currentPosition, long projectID, int[][] bitmap) {

        Frame importedFrame = new Frame();
        importedFrame.setProjectInfoID(projectID);
        importedFrame.setExceptions(true);
        importedFrame.setFrame(bitmap);
        importedFrame.setFrameNumber(currentPosition + 2);
        mProjectRepository.insertFrame(importedFrame);
        frameList.add(currentPosition + 1, importedFrame);
        List<FrameInfo> listInfo = new LinkedList<>();
        for (int i = currentPosition + 2; i < frameList.size(); i++) {
            Frame currentFrame = frameList.get(i);
            currentFrame.setFrameNumber(i + 1);
            listInfo.add(new FrameInfo(currentFrame.getIdFrame(), currentFrame.getFrameNumber(),
                    currentFrame.isExceptions()));
        }
        mProjectRepository.updateListFrameInfo(listInfo);

        //adding FirebaseAnalytics tracking
        logValueChange(3);
    }

    public void deleteFrame(List<Frame> frameList, int position) {
        // Removes the frame from the list and from the repository; every frame that was after it
        // moves down one index and is renumbered to index+1, so numbers stay 1..size.
        Frame deleteFrame = frameList.remove(position);
        mProjectRepository.deleteFrame(deleteFrame);
        List<FrameInfo> listInfo = new LinkedList<>();
        for (int i = position; i < frameList.size(); i++) {
            Frame currentFrame = frameList.get(i);
            currentFrame.setFrameNumber(i + 1);
            listInfo.add(new FrameInfo(currentFrame.getIdFrame(), currentFrame.getFrameNumber(),
                    currentFrame.isExceptions()));

        }
        mProjectRepository.updateListFrameInfo(listInfo);

        //adding FirebaseAnalytics tracking
        logValueChange(4);
    }

    /**
     * Stores the frame numbers and exceptions flags as they are now, without renumbering; this
     * persists the order produced by moveLeft and moveRight.
     */
    public void updateFrames(List<Frame> frameList) {
        List<FrameInfo> listInfo = new LinkedList<>();
        for (int i = 0; i < frameList.size(); i++) {
            Frame currentFrame = frameList.get(i);
            listInfo.add(new FrameInfo(currentFrame.getIdFrame(), currentFrame.getFrameNumber(),
                    currentFrame.isExceptions()));
        }
        mProjectRepository.updateListFrameInfo(listInfo);
    }

    /**
     * Only the id, number and exceptions flag are written, not the pixel grid.
     */
    public void updateFrame(Frame sourceFrame) {
        FrameInfo frameInfo = new FrameInfo(sourceFrame.getIdFrame(), sourceFrame.getFrameNumber(),
                sourceFrame.isExceptions());
        mProjectRepository.updateFrameInfo(frameInfo);
    }

    /**
     * Copies the current delay, frame count and the first frame's pixels into projectInfo before
     * saving it, so frameList must hold at least one frame.
     */
    public void updateProjectInfoDB(List<Frame> frameList, ProjectInfo projectInfo) {
        if (projectInfo == null) {
            Log.e(TAG, " updateProjectInfoDB() projectInfo == null");
            return;
        }
        // A null delay is replaced by 200 ms so that a value is always stored.
        if (mDelay.getValue() != null) {
            projectInfo.setDelayMs(mDelay.getValue());
        } else {
            projectInfo.setDelayMs(200);
            Log.e(TAG, "error get data mDelay.getValue(), set default value 200");
        }
        projectInfo.setCountFrames(frameList.size());
        projectInfo.setFirstFrame(frameList.get(0).getFrame());
        mProjectRepository.updateProject(projectInfo);
    }


}
