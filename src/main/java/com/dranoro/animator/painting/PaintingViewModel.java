/*
 * Holds the painting screen's state for one project and routes its edits to ProjectRepository.
 * Project frames, textures and palettes arrive as LiveData queried once in the constructor, and
 * saving a frame or transforming a texture writes back through the repository. The view observes
 * tool choices held in MutableLiveData: instrument, thickness, shape, bucket mode, color and
 * symmetry. Most setters also bump a per-ID use counter. sendLog turns those counters and the
 * picked colors into one analytics event, then resets them, so each event covers only actions
 * since the previous send.
 */
package com.dranoro.animator.painting;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.Texture;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaintingViewModel extends AndroidViewModel {

    private final String TAG = "PaintingViewModel";
    //клас для подключения бд
    private final ProjectRepository mProjectRepository;

    //livedata обекты

    //liveData палитры
    private final LiveData<List<Palette>> mAllMutablePalette;

    //liveData списка кадров
    private final LiveData<ProjectInfoWithFrames> mProjectInfoWithFrames;

    //текущий id проекта
    private final long mIdProject;

    //иструменты
    private final MutableLiveData<Integer> instrument_status = new MutableLiveData<>(1);
    /**
     * Only thickness levels 1 to 4 are counted in telemetry, through logThicknessProxy; other
     * values are stored but not counted.
     */
    private final MutableLiveData<Integer> thickness = new MutableLiveData<>(1);
    /**
     * Shape and bucket mode values are used directly as telemetry IDs, so they share the key space
     * of dictionary, e.g. shape modes 70 to 73.
     */
    private final MutableLiveData<Integer> shape_mode = new MutableLiveData<>(70);
    private final MutableLiveData<Integer> bucket_mode = new MutableLiveData<>(2);
    /**
     * Starts at -1, a value set_color never stores because it rewrites -1 to -2, so reading -1
     * here means set_color has not been called yet.
     */
    private final MutableLiveData<Integer> color = new MutableLiveData<>(-1);

    private final MutableLiveData<Boolean> symmetryX = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> symmetryY = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getSymmetryX() {
        return symmetryX;
    }
    public void setSymmetryX(boolean enabled) {
        symmetryX.setValue(enabled);
    }
    public MutableLiveData<Boolean> getSymmetryY() {
        return symmetryY;
    }
    public void setSymmetryY(boolean enabled) {
        symmetryY.setValue(enabled);
    }

    //Для стека кадров
    private final StackManager mStackManager = new StackManager();
    /**
     * Index of the current frame in the project's frame list; a plain field, so changing it
     * notifies no observer.
     */
    private int frame_index = 0;
    private long mPreviousIdFrame;

    //liveData список текстур
    private final LiveData<List<Texture>> mTextureListLiveData;
    private int mTextureSelectedIndex = 0;

    //Telemetria

    private final HashMap<Integer, Integer> actionTelemetry = new HashMap<>();
    /**
     * Hex strings of every color passed to set_color since the last sendLog, in call order,
     * duplicates included.
     */
    private final ArrayList<String> colorHistory = new ArrayList<>();
    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * The repository queries are issued once here, and the getters return these same LiveData
     * instances for the ViewModel's whole lifetime.
     */
    public PaintingViewModel(@NonNull Application application, long id_project) {
        super(application);
        // конструктор принимает в качестве параметра только Application,
        // если нам нужно передать в ViewModel другие параметры, мы должны использовать фабрику
        mIdProject = id_project;

        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplication().getApplicationContext());

        mProjectRepository = new ProjectRepository(application);
        mProjectInfoWithFrames = mProjectRepository.getProjectWithFramesByID(id_project);
        mTextureListLiveData = mProjectRepository.getAllTextureByIdProject(id_project);
        mAllMutablePalette = mProjectRepository.getAllMutablePalette();

        // dictionary is already non-null here because field initializers run before the
        // constructor body.
        dictionaryInit();
    }

    /**
     * Maps telemetry IDs to the key names written into the analytics bundle by sendLog.
     */
    public HashMap<Integer, String> dictionary = new HashMap<>();

    private void dictionaryInit(){
        dictionary.put(1, "I_PENCIL");
        dictionary.put(2, "I_ERASER");
        dictionary.put(3, "I_BUCKET");
        dictionary.put(4, "I_PIPKA");
        dictionary.put(5, "I_MOVE");
        dictionary.put(6, "I_LINE");
        dictionary.put(7, "I_SHAPE");
        dictionary.put(9, "I_SELECT_C");
        dictionary.put(10, "I_SELECT_P");
        dictionary.put(70, "REC_O");
        dictionary.put(71, "REC_F");
        dictionary.put(72, "CIR_O");
        dictionary.put(73, "CIR_F");
        dictionary.put(24, "B_4");
        dictionary.put(23, "B_3");
        dictionary.put(21, "B_2");
        dictionary.put(22, "B_1");
        dictionary.put(30, "T_1");
        dictionary.put(31, "T_2");
        dictionary.put(32, "T_3");
        dictionary.put(33, "T_4");
        dictionary.put(40, "BACK");
        dictionary.put(50, "SEL_ROTAT");
        dictionary.put(51, "SEL_MIRRO");
        dictionary.put(100, "SETT_GC1");
        dictionary.put(101, "SETT_GC2");
        dictionary.put(102, "SETT_GC3");
        dictionary.put(103, "SETT_TRASP");
        dictionary.put(110, "SETT_GR_LINE");
        dictionary.put(111, "SETT_GR_DOT");
        dictionary.put(112, "SETT_GR_NO");
        dictionary.put(120, "SETT_CHE");
        dictionary.put(80, "I_SYM");
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(TAG, "oncleared()");
    }

    /**
     * Increments the use count for a telemetry ID, starting at 1 on first use; e.g. three calls
     * with 31 leave actionTelemetry as {31=3}.
     */
    private void logValueChange(int id) {
        Integer counter;
        if (actionTelemetry.containsKey(id)) {
            counter = actionTelemetry.get(id);
            actionTelemetry.put(id, ++counter);
        } else {
            actionTelemetry.put(id, 1);
        }
    }

    /**
     * Renames counter keys through dictionary, e.g. {31=3} becomes {"T_2"=3}.
     */
    private HashMap<String, Integer> getValueLog(){
        HashMap<String, Integer> valLog = new HashMap<>();
        for (Map.Entry<Integer, Integer> log_val: actionTelemetry.entrySet()) {
            valLog.put(dictionary.get(log_val.getKey()), log_val.getValue());
        }
        return valLog;
    }

    /**
     * Sends the counters, the current screen orientation and the color history as one PAINTINGVM
     * event with every value as a string. It then clears both collections, so the next call
     * reports only new actions.
     */
    public void sendLog(){
        HashMap<String, Integer> data = getValueLog();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Integer> entry:
                data.entrySet()) {
            Log.d(TAG, entry.getKey() + " = " + entry.getValue());
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        bundle.putString("ORIENTATION", String.valueOf(getApplication().getApplicationContext()
                .getResources().getConfiguration().orientation));
        if(colorHistory.size() > 0){
            for (int i = 0; i < colorHistory.size(); i++) {
                // Each color gets its own key by position (COLOR0, COLOR1 and so on), so the event
                // carries the whole pick sequence.
                bundle.putString("COLOR" + i, colorHistory.get(i));
            }
        }
        firebaseAnalytics.logEvent("PAINTINGVM", bundle);
        actionTelemetry.clear();
        colorHistory.clear();
    }


    /**
     * Thickness is counted under IDs 30 to 33 rather than its raw value, because 1 to 4 are
     * already instrument IDs; e.g. thickness 3 increments ID 32 (T_3).
     */
    private void logThicknessProxy(int value) {
        switch (value) {
            case 1:
                logValueChange(30);
                break;
            case 2:
                logValueChange(31);
                break;
            case 3:
                logValueChange(32);
                break;
            case 4:
                logValueChange(33);
                break;
        }
    }

    /**
     * Counts the given ID as is, with no mapping.
     */
    public void logProjectInfo(int value) {
        logValueChange(value);
    }


    // Работа с палитрой
    public LiveData<List<Palette>> getMutablePaletteLiveData() {
        return mAllMutablePalette;
    }

    public LiveData<Palette> getPaletteById(long id) {
        return mProjectRepository.getPaletteById(id);
    }

    public LiveData<List<Palette>> getImmutablePalette() {
        return mProjectRepository.getAllImmutablePalette();
    }

    public void updatePalette(Palette palette) {
        // A null palette is ignored instead of being passed to the repository.
        if (palette == null) return;
        mProjectRepository.updatePalette(palette);
    }

    public void deletePalette(Palette palette) {
        mProjectRepository.deletePalette(palette);
    }

    //работа с кадрами
    public void updateFrame(int position, @NonNull int[][] currentFrame) {

        // Returns without saving if the project query has not delivered a value yet.
        ProjectInfoWithFrames projectInfoWithFrame = mProjectInfoWithFrames.getValue();
        if(projectInfoWithFrame == null) return;

        // сохранение текущего поля под текущим кадром
        // получаем значение лайфдаты с кадрами и меняем текущий кадр на значение поля
        List<Frame> frames = projectInfoWithFrame.getFrames();
        // position must be a valid index into the loaded frame list. The Frame is changed in
        // place, so the cached LiveData value holds the new matrix before the database write.
        Frame frame = frames.get(position);
        frame.setFrame(currentFrame);

        mProjectRepository.updateFrame(frame);

        // обновим первый кадр проекта, это нулевой кадр
        ProjectInfo projectInfo = projectInfoWithFrame.getProjectInfo();
        // Runs on every save, whatever position is, copying frame 0's matrix into the project
        // record.
        projectInfo.setFirstFrame(frames.get(0).getFrame());
        mProjectRepository.updateProject(projectInfo);
    }

    public LiveData<ProjectInfoWithFrames> getProjectInfoWithFrames() {
        return mProjectInfoWithFrames;
    }

    //Управление работы с текстурами
    public LiveData<List<Texture>> getTextureListLiveData() {
        return mTextureListLiveData;
    }

    public void deleteTexture(Texture texture) {
        mProjectRepository.deleteTexture(texture);
    }

    /**
     * Creates a new texture owned by the current project, stamped with the current time.
     */
    public void insertTexture(int[][] texture) {
        Texture texture_db = new Texture();
        texture_db.setProjectInfoID(mIdProject);
        texture_db.setDate(new Date());
        texture_db.setTextureFrame(texture);
        mProjectRepository.insertTexture(texture_db);
    }

    /**
     * Rotates 90 degrees clockwise, so a rows-by-cols matrix becomes cols-by-rows, e.g.
     * [[a,b,c],[d,e,f]] becomes [[d,a],[e,b],[f,c]]. It then writes the texture back and counts ID
     * 50.
     */
    public void rotateTextureAndUpdate(Texture texture) {
        int[][] frame = texture.getTextureFrame();
        // меняем размерность входной матрицы на транспонированную (размерность выходной матрицы)
        int[][] outFrame = new int[frame[0].length][frame.length];
        // записываем входную матрицу в выходную матрицу так, чтобы она была повернута на 90" по часовой стрелке
        for (int y = 0, k = outFrame[0].length - 1; y < frame.length; y++, k--) {
            for (int x = 0, j = 0; x < frame[y].length; x++, j++) {
                // Row y goes to column k = rows-1-y, and element x goes to row x. Each row is read
                // with its own length but written into a matrix sized from row 0, so all rows must
                // share that length.
                outFrame[j][k] = frame[y][x];
            }
        }
        // делаем входную матрицу повернутой версией
        frame = outFrame;

        //обновляем текстуру в базе данных;
        texture.setTextureFrame(frame);
        mProjectRepository.updateTexture(texture);

        logValueChange(50);
    }

    /**
     * Mirrors left to right by reversing each row, e.g. [a,b,c] becomes [c,b,a]. Dimensions are
     * unchanged, and the result is written back and counted under ID 51.
     */
    public void mirrorTextureAndUpdate(Texture texture) {
        int[][] frame = texture.getTextureFrame();
        // выходная матрица той же размерности, что и входная
        int[][] outFrame = new int[frame.length][frame[0].length];
        // записываем входную матрицу в выходную матрицу
        // так, чтобы она была отражена как в зеркале
        for (int y = 0; y < frame.length; y++) {
            // Uses row 0's length for every row, so the matrix must be rectangular and have at
            // least one row.
            for (int x = frame[0].length - 1, k = 0; x >= 0; x--, k++) {
                outFrame[y][k] = frame[y][x];
            }
        }
        // делаем входную матрицу отраженной версией
        frame = outFrame;

        //обновляем текстуру в базе данных;
        texture.setTextureFrame(frame);
        mProjectRepository.updateTexture(texture);

        logValueChange(51);
    }

    public int getTextureSelectedIndex() {
        return mTextureSelectedIndex;
    }

    public void setTextureSelectedIndex(int textureSelectedIndex) {
        mTextureSelectedIndex = textureSelectedIndex;
    }

    // настройки проекта
    public void updateSettings(ProjectInfo projectInfo) {
        mProjectRepository.updateProject(projectInfo);
    }

    // instrument

    public void set_Instrument_status(int instrument_status) {
        // The instrument number doubles as its telemetry ID, e.g. 3 counts under I_BUCKET.
        this.instrument_status.setValue(instrument_status);
        logValueChange(instrument_status);
        Log.d(TAG, "set_Instrument_status(" + instrument_status + ")");
    }

    public MutableLiveData<Integer> get_instrument_status() {
        Log.d(TAG, "get_Instrument_status(" + instrument_status + ")");
        return instrument_status;
    }

    public int get_instrument_status_int() {
        // Unboxes the current value, which starts at 1; set_Instrument_status only stores
        // primitive ints.
        return instrument_status.getValue();
    }

    public void set_thickness(int thickness) {
        this.thickness.setValue(thickness);
        logThicknessProxy(thickness);
        Log.d(TAG, "set_thickness(" + thickness + ")");
    }

    public MutableLiveData<Integer> get_thickness() {
        Log.d(TAG, "get_thickness(" + thickness + ")");
        return thickness;
    }

    public void set_shape_mode(int mode_shape) {
        this.shape_mode.setValue(mode_shape);
        logValueChange(mode_shape);
        Log.d(TAG, "set__shape_mode(" + mode_shape + ")");
    }

    public MutableLiveData<Integer> get_shape_mode() {
        Log.d(TAG, "get__shape_mode(" + shape_mode + ")");
        return shape_mode;
    }

    public void set_bucket_mode(int bucket_mode) {
        this.bucket_mode.setValue(bucket_mode);
        logValueChange(bucket_mode);
        Log.d(TAG, "set_bucket_mode(" + bucket_mode + ")");
    }

    public MutableLiveData<Integer> get_bucket_mode() {
        Log.d(TAG, "get_bucket_mode(" + bucket_mode + ")");
        return bucket_mode;
    }

    public void set_color(int color) {
        Log.d("ColorDialog", "set_color(" + color + ")");
        // -1 is stored as -2, so the LiveData holds -1 only in its initial state. The history
        // below still records the caller's original value, and color choices are not counted in
        // actionTelemetry.
        this.color.setValue(color == -1 ? -2 : color);
        // Drops the alpha byte and formats the RGB part as six uppercase hex digits, e.g.
        // 0xFFFF0000 becomes "#FF0000".
        colorHistory.add(String.format("#%06X", (0xFFFFFF & color)));
    }

    public MutableLiveData<Integer> get_color() {
        Log.d(TAG, "get_color(" + color.getValue() + ")");
        return color;
    }

    public int get_color_value() {
        // Unboxes the current value, which is -1 until set_color is first called.
        return color.getValue();
    }

    public int getFrame_index() {
        Log.d(TAG, "getFrame_index(" + frame_index + ")");
        return frame_index;
    }

    public void setFrame_index(int frame_index) {
        this.frame_index = frame_index;
        Log.d(TAG, "setFrame_index(" + frame_index + ")");
    }

    // методы для работы с стеком
    public void set_frame_StackManager(int[][] frame) {
        // Stores a frame snapshot in StackManager for later retrieval by get_frame_StackManager.
        mStackManager.push(frame);
        Log.d(TAG, "set_frame_StackManager(" + frame + ")");
    }

    public int[][] get_frame_StackManager() {
        // The counter is bumped before the pop, so ID 40 is counted whatever pop returns;
        // isEmpty_StackManager lets callers check first.
        logValueChange(40);
        Log.d(TAG, "get_frame_StackManager(pop())");
        return mStackManager.pop();
    }

    public void clear_StackManager() {
        Log.d(TAG, "clear_StackManager()");
        mStackManager.clear();
    }

    public boolean isEmpty_StackManager() {
        Log.d(TAG, "isEmpty_StackManager()");
        return mStackManager.isEmpty();
    }

    public long getPreviousIdFrame() {
        return mPreviousIdFrame;
    }

    public void setPreviousIdFrame(long previousIdFrame) {
        mPreviousIdFrame = previousIdFrame;
    }

}
