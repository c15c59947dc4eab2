/*
 * Loads a TensorFlow Lite model from a raw resource and uses it to refine a step length. run
 * scales weight, height, cadence and the current step length to 0..1 and feeds them to the model
 * as one row of four values. It maps the single output back to centimetres and uses it only when
 * it differs from the old length by less than 20 percent. If loading fails, tfModel stays null and
 * run returns its argument unchanged. rescale handles both the input scaling and the output
 * mapping.
 */
package pl.fenlenor.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.tensorflow.lite.Interpreter;

public class FenlenorAiCorrectionModel {
    /**
     * These are the input ranges used for scaling. The step length limits are widened by
     * OUTPUT_RESCALE_MARGIN on both sides, so the model sees step lengths from 130 to 260 cm.
     */
    float STEP_LENGTH_MIN = 150;
    float STEP_LENGTH_MAX = 240;
    float OUTPUT_RESCALE_MARGIN = 20;
    float CADENCE_MIN = 100;
    float CADENCE_MAX = 200;
    float PERSON_HEIGHT_MIN = 120;
    float PERSON_HEIGHT_MAX = 220;
    float PERSON_WEIGHT_MIN = 40;
    float PERSON_WEIGHT_MAX = 150;

    protected Interpreter tfModel;

    FenlenorAiCorrectionModel(Context context, int modelID) {
        // load tflite model from raw resource
        try (InputStream ins = context.getResources().openRawResource(modelID)) {
            byte[] modelFile;
            modelFile = IOUtils.toByteArray(ins);
            // create buffer for the model
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(modelFile.length);
            // The TF Lite Interpreter takes a direct buffer in native byte order, which is why the
            // bytes are copied into allocateDirect memory rather than wrapped.
            byteBuffer.order(ByteOrder.nativeOrder());
            byteBuffer.put(modelFile);
            // create TF Lite interpreter
            tfModel = new Interpreter(byteBuffer);
            Log.d("TFLITE", "AI Correction Model: loading OK");
        } catch (IOException e) {
            // On failure tfModel is left null, and run checks for that first.
            Log.e("TFLITE", "AI Correction Model: loading ERROR", e);
        }
    }

    public FenlenorAiModelResult run(FenlenorAiModelResult result, int personWeight, int personHeight) {
        // Without a model the very same object is returned, not a copy.
        if (tfModel == null)
            return result;
        float[][] input = new float[1][]; // input arrays
        float inputVector[] = new float[4];
        // Example: a weight of 70 kg becomes (70-40)/110 ≈ 0.27. Values outside a range are
        // clamped to 0 or 1 by rescale.
        inputVector[0] = rescale(personWeight, PERSON_WEIGHT_MIN, PERSON_WEIGHT_MAX, 0, 1, false);
        inputVector[1] = rescale(personHeight, PERSON_HEIGHT_MIN, PERSON_HEIGHT_MAX, 0, 1, false);
        inputVector[2] = rescale(result.getCadence(), CADENCE_MIN, CADENCE_MAX, 0, 1, false);
        inputVector[3] = rescale(result.getStepLength(), STEP_LENGTH_MIN-OUTPUT_RESCALE_MARGIN, STEP_LENGTH_MAX + OUTPUT_RESCALE_MARGIN, 0, 1, false);
        input[0] = inputVector;
        // output array
        float[][] output = new float[1][1];
        // run the inference call
        tfModel.run(input, output);
        Log.d("TFLITE", "INPUT:" + 1 + ", " + Arrays.toString(input[0]));
        Log.d("TFLITE", "OUT:" + output.length + ", " + Arrays.toString(output[0]));
        // The inverse mapping: an output of 0.5 becomes 130 + 0.5*130 = 195 cm.
        float newStepLength = rescale(output[0][0], 0, 1, STEP_LENGTH_MIN-OUTPUT_RESCALE_MARGIN, STEP_LENGTH_MAX + OUTPUT_RESCALE_MARGIN, false);
        Log.d("TFLITE", "old length:" + result.getStepLength() + ", new length:" + newStepLength);
        FenlenorAiModelResult resultCorrected = result.copy();
        // The change is measured against the old length. Going from 200 to 230 is 15% and is
        // applied; going from 200 to 250 is 25% and is rejected. An old length of 0 keeps
        // percentDiff at 0, so the new value is taken.
        float diff = Math.abs(result.getStepLength() - newStepLength);
        float percentDiff = 0;
        if(result.getStepLength() != 0) {
            percentDiff = diff / result.getStepLength() * 100.0f;
        }
        // if to high change, do not make correction
        if(percentDiff < 20.0f)
            resultCorrected.setStepLength(Math.round(newStepLength));
        else
            Log.d("TFLITE", String.format("NIE ROBIĘ KOREKTY, ZBYT DUŻA ZMIANA!!! %.0f%%", percentDiff));
        return resultCorrected;
    }

        // function rescale number from range (min0,max0) to range (min1,max1).
        // if cropToState=true, then output value will never be laver then min1 and next max1
        float rescale(float x, float min0, float max0, float min1, float max1, boolean cropToRange) {
            // This is a linear map: x=170 taken from (120,220) to (0,1) gives 50*0.01 = 0.5. The
            // result is then always clamped to the target range, whichever of min1 and max1 is
            // larger.
            x = (x-min0)*((max1-min1)/(max0-min0))+min1;
            if(min1 < max1) {
                if(x < min1) x = min1;
                else if(x > max1) x = max1;
            }
            else
            {
                if(x > min1) x = min1;
                else if(x < max1) x = max1;
            }
            if(cropToRange) {
                if (x < min1)
                    x = min1;
                else if (x > max1)
                    x = max1;
            }
            return x;
        }
}
