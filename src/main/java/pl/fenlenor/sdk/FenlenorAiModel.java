/*
 * Loads a TensorFlow Lite model from an Android raw resource and runs it over a sliding window of
 * three resampled steps. Each step becomes a 66-value feature vector, normalised per feature by
 * RescaleParams entries that the constructor stores in rescaleMap. Subclasses turn the model's raw
 * output row into a FenlenorAiModelResult through makeResult. correctResult can then adjust a
 * result, either with an optional neural correction model or with a cadence-based linear factor
 * chosen by correctionModel, and log the change through lab. A running step-length sum and the
 * person's height, weight and age are kept as plain state for callers and for the correction step.
 */
package pl.fenlenor.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.tensorflow.lite.Interpreter;

/**
 * Subclasses supply only makeResult, which maps one raw output row to a result. Loading, feature
 * building, windowing and correction all live here. Instances keep mutable window state and a
 * mutable result between calls, and nothing here synchronises them, so one instance should be fed
 * steps from a single sequence in order.
 */
abstract public class FenlenorAiModel {
    /**
     * Running total that only clearStepLengthSum, addStepLengthSum and getStepLengthSum touch;
     * nothing in run or correctResult updates it. Being an int, it wraps silently if additions
     * pass Integer.MAX_VALUE.
     */
    protected int stepLengthSum = 0;
    /**
     * Width of the output row that run and testModelRun allocate before each inference. It must
     * equal the model's output width, because makeResult receives exactly this many values. The
     * default of 1 suits a model with a single output.
     */
    protected int outputSize = 1;

    /**
     * Remains null when the model resource could not be read. run checks for null and then returns
     * empty results instead of running inference.
     */
    protected Interpreter tfModel;
    /**
     * Feature name to normalisation parameters, filled by setRescaleMap during construction.
     * Because it is a HashMap, putting a name twice keeps only the later parameters, and a name
     * that was never put makes rescale fall back to the raw value.
     */
    protected Map<String, RescaleParams> rescaleMap = new HashMap<>();

    protected int minStepLength = 150;
    protected int maxStepLength = 230;
    /**
     * Sliding window of resampled steps. The three fields fill in order (previous, current, next)
     * and then shift by one per valid step; all three are non-null before the first inference.
     */
    protected FenlenorStep previousStep = null;
    protected FenlenorStep currentStep = null;
    protected FenlenorStep nextStep = null;
    /**
     * Raw output buffer of the latest inference in run, shaped [1][outputSize]; each inference
     * replaces it with a fresh array rather than reusing the old one.
     */
    protected float[][] output;
    /**
     * Latest result produced by run. It starts as an empty result and is reassigned, not mutated,
     * on each inference, so results handed out earlier keep their values.
     */
    protected FenlenorAiModelResult result = new FenlenorAiModelResult();
    /**
     * Logging sink used by correctResult to record each correction; it is given once in the
     * constructor.
     */
    protected FenlenorLab lab;
    /**
     * Optional neural correction model, null unless assigned elsewhere. While it is null the "ANN"
     * correction path returns an unchanged copy of its input.
     */
    protected FenlenorAiCorrectionModel aiCorrectionModel = null;
    /**
     * Person data, zero until the package-private setters run. Height and weight go to the neural
     * correction model and into the correction log, so they should be set before correctResult is
     * called.
     */
    protected int personAge = 0;
    protected int personWeight = 0;
    protected int personHeight = 0;

    /**
     * Gates only the neural correction path; correctResultByLinearFunction ignores it and always
     * applies its factor.
     */
    protected boolean correctionEnabled = true;
    /**
     * Selects the correction path in correctResult. Only the exact, case-sensitive string "ANN"
     * picks the neural model; every other value, including the default, picks the linear factor.
     */
    protected String correctionModel = "LINEAR";

    /**
     * Package-private constructor that reads the model bytes, builds the interpreter and fills
     * rescaleMap. A failed read is logged rather than thrown, so construction always completes and
     * leaves tfModel null in that case.
     */
    FenlenorAiModel(Context context, int tflite_file_id, FenlenorLab lab){
        this.lab = lab;
        // try-with-resources closes the raw resource stream whether reading succeeds or throws.
        try (InputStream modelIOS = context.getResources().openRawResource(tflite_file_id)) {
            // Reads the whole resource into memory first, so the buffer below can be sized exactly
            // to the model length.
            byte[] model = IOUtils.toByteArray(modelIOS);

            // The TensorFlow Lite Interpreter accepts a model held in a direct ByteBuffer in
            // native byte order, which is why a heap array is not passed directly and why the
            // order is set before the bytes are copied in.
            ByteBuffer modelBB = ByteBuffer.allocateDirect(model.length);
            modelBB.order(ByteOrder.nativeOrder());
            modelBB.put(model);

            tfModel = new Interpreter(modelBB);

            Log.d("TFLITE", "AI Model: loading OK");
        } catch(IOException e){
            // Only IOException is caught here; tfModel keeps its null value and every later call
            // to run returns an empty result.
            Log.e("TFLITE", "AI Model: loading ERROR", e);
        }

        // Runs after the try block, so feature normalisation is available even when the model
        // failed to load, for example for calls to rescale.
        setRescaleMap();

    }

    /**
     * Resets the running total to zero, for example between sessions. It does not touch the step
     * window or the last result.
     */
    public void clearStepLengthSum(){
        this.stepLengthSum = 0;
    }

    /**
     * Adds one step length to the running total without any range check, so negative or zero
     * lengths are accepted as given.
     */
    public void addStepLengthSum(int stepLength){
        this.stepLengthSum += stepLength;
    }

    public int getStepLengthSum() {
        return this.stepLengthSum;
    }

    /**
     * Package-private setters for person data. Age is stored but is not passed to the correction
     * model by correctResultByAiModel; only weight and height are.
     */
    void setPersonAge(int personAge){
        this.personAge = personAge;
    }

    void setPersonWeight(int personWeight){
        this.personWeight = personWeight;
    }

    void setPersonHeight(int personHeight){
        this.personHeight = personHeight;
    }

    /**
     * Neural correction. It always works on a copy, so the caller's result is never changed here.
     * The copy goes through aiCorrectionModel only when correction is enabled and a model is
     * present; otherwise the unchanged copy is returned.
     */
    protected FenlenorAiModelResult correctResultByAiModel(FenlenorAiModelResult resultToCorrect){
        // Copying first means both the corrected and the original values stay available, which
        // correctResult needs in order to compute and log the difference.
        FenlenorAiModelResult result = resultToCorrect.copy();

        if(correctionEnabled && (aiCorrectionModel != null)) {
            // Passes the person's weight and height along with the result. The returned object
            // replaces the local copy.
            result = aiCorrectionModel.run(result, personWeight, personHeight);
            return result;
        }

        return result;
    }

    /**
     * Linear correction that scales step length by a factor growing with cadence: factor = cadence
     * * coeffA + coeffB. At about 156 steps per minute the factor is close to 1. Below that it
     * shortens the step and above that it lengthens it; cadence 0 gives a factor of 0.5276.
     */
    protected FenlenorAiModelResult correctResultByLinearFunction(FenlenorAiModelResult resultToCorrect){
        final float coeffA = 0.003030303f;
        final float coeffB = 0.52757573f;
        // Worked example with cadence 100 and step length 70: factor = 100 * 0.003030303 +
        // 0.52757573 = 0.830606, and 70 * 0.830606 = 58.14, which rounds to 58.
        float parity = resultToCorrect.getCadence() * coeffA + coeffB;
        // Math.round on a float returns an int, rounding half up, so the stored step length stays
        // an integer. Only step length changes on the copy; cadence and the other fields are
        // copied as they are.
        return resultToCorrect.copy()
                .setStepLength(Math.round(resultToCorrect.getStepLength() * parity));
    }

    /**
     * Applies the chosen correction, logs the before and after values through lab, and returns the
     * corrected copy. The input result is left unchanged by both correction paths.
     */
    protected FenlenorAiModelResult correctResult(FenlenorAiModelResult resultToCorrect){
        FenlenorAiModelResult result;

        // "ANN".equals(...) is used instead of correctionModel.equals(...) so that a null
        // correctionModel falls through to the linear path instead of throwing.
        if("ANN".equals(correctionModel)) {
            result = correctResultByAiModel(resultToCorrect);
        } else {
            result = correctResultByLinearFunction(resultToCorrect);
        }

        // Relative change measured against the corrected value, not the original. Continuing the
        // linear example of 70 cm becoming 58 cm gives (58 - 70) / 58 * 100 = -20.7%. The cast on
        // the int difference makes the division floating point.
        float diffPercent = 0f;
        // A corrected step length of 0 would divide by zero, so in that case the percentage stays
        // 0 and is logged as 0.0%.
        if(result.getStepLength() != 0) {
            diffPercent = (float) (result.getStepLength() - resultToCorrect.getStepLength()) / result.getStepLength() * 100f;
        }

        // The log line includes the correction mode, height, weight, cadence and step length
        // before correction, the corrected step length and the percentage change. The %d
        // placeholders need integer values from getCadence and getStepLength.
        lab.log("Korekta: " +
                String.format("%s (%d cm, %d kg, %d kroków/min, %d cm)",
                        correctionModel,
                        personHeight, personWeight,
                        resultToCorrect.getCadence(), resultToCorrect.getStepLength()) +
                String.format("(%d kroków/min, %d cm)", resultToCorrect.getCadence(), resultToCorrect.getStepLength()) +
                String.format("=> %d cm", result.getStepLength()) +
                String.format("   %.1f%%", diffPercent));

        return result;
    }

    /**
     * Normalises one named feature into [-1, 1] with cropping, using the RescaleParams stored
     * under paramName. The double input is narrowed to float before mapping.
     */
    public float rescale(String paramName, double paramValue){
        RescaleParams currParams = rescaleMap.get(paramName);

        // An unknown name is logged and the raw value is returned unscaled, narrowed to float, so
        // a misspelt key gives the model an out-of-range input rather than an exception.
        if(currParams == null){
            Log.e("FENLENOR", "Rescale Errors: parameterName not exists: " + paramName);
            return (float) paramValue;
        }

        // Always uses the output range [-1, 1] with cropping on, so every known feature reaches
        // the model inside its mapped bounds.
        return currParams.rescale((float)paramValue, -1f, 1f, true);
    }

    /**
     * Holds one feature's average, minimum and maximum and maps raw values onto an output range.
     * Its field defaults are always overwritten, because the only constructor sets all three.
     */
    static protected class RescaleParams {
        float avg = 0f;
        float min = -100f;
        float max = 100f;

        /**
         * Argument order is (avg, min, max), which differs from the field declaration order; every
         * call in setRescaleMap follows this order.
         */
        RescaleParams(float avg, float min, float max){
            this.avg = avg;
            this.max = max;
            this.min = min;
        }

        /**
         * Piecewise-free linear mapping from [min, max] that puts avg exactly at the centre of the
         * output range. The side of avg that is farther from its bound is stretched to reach its
         * end of the output range. The nearer side keeps the same slope, so it stops short of its
         * end. The result range is [mappedMin, mappedMax]. This only holds when min < avg < max. If
         * avg equals max, upperSpan is 0 and the arithmetic yields Infinity/NaN instead of a number.
         */
        float rescale(float paramValue, float rescaleMin, float rescaleMax, boolean cropToRange){
            // The fields are read into locals once; the method does not change any field, so
            // repeated calls with the same arguments give the same result.
            float origMin = this.min;
            float origMax = this.max;
            float origAvg = this.avg;
            // inputSpan is the full input span. lowerSpan and upperSpan are the distances from min
            // to avg and from avg to max.
            float inputSpan = origMax - origMin;
            float lowerSpan = origAvg - origMin;
            float upperSpan = origMax - origAvg;
            // centre of the output range, which is 0 for the [-1, 1] range that
            // rescale(String, double) uses.
            float centre = (rescaleMax + rescaleMin) / 2;
            // spanRatio is the ratio of the lower part of the span to the upper part. For TimeMs
            // (avg 900, min 400, max 2000): spanRatio = 500 / 1100 ≈ 0.4545.
            float spanRatio = lowerSpan / upperSpan;
            // position of the original average mapped onto the output range
            float mappedAvg = (rescaleMax - rescaleMin) * spanRatio / (spanRatio + 1) + rescaleMin;
            // shift is how far mappedAvg lies from the centre. Shifting by it moves the average onto
            // the centre. For TimeMs, mappedAvg = 2 * 0.4545 / 1.4545 - 1 = -0.375, so shift =
            // -0.375.
            float shift = -(centre - mappedAvg);
            // roomAbove is the distance from the centre up to rescaleMax after the shift. For
            // TimeMs on [-1, 1] it is 1 - (-0.375) - 0 = 1.375. In general roomAbove + roomBelow =
            // rescaleMax - rescaleMin, because the shift cancels.
            float roomAbove = (rescaleMax - shift) - centre;
            // roomAboveRatio and roomBelowRatio are the room left above and below the centre after
            // the shift, relative to half the output range. For TimeMs: 1.375 and 0.625.
            float roomAboveRatio = roomAbove / (rescaleMax - centre);
            // roomBelow is the distance from the centre down to rescaleMin after the shift. For
            // TimeMs it is 0 - (-1 + 0.375) = 0.625.
            float roomBelow = centre - (rescaleMin - shift);
            float roomBelowRatio = roomBelow / (centre - rescaleMin);
            // Dividing by the larger ratio makes the wider side end exactly at its output bound.
            // With [-1, 1], scale = 1 + |mappedAvg|. For TimeMs: scale = 1.375.
            float scale = roomBelowRatio > roomAboveRatio ? roomBelowRatio : roomAboveRatio;
            // mappedMax is the image of max and mappedMin is the image of min. For TimeMs:
            // mappedMax = 1.0 and mappedMin = -0.4545.
            float mappedMax = centre + roomAbove / scale;
            // Because roomAbove + roomBelow equals the output width, mappedMax - mappedMin =
            // (rescaleMax - rescaleMin) / scale. With [-1, 1] and a positive scale, mappedMin is
            // therefore below mappedMax. Another example, TimeMs 1500, maps to -0.4545 + 1100 *
            // 1.4545 / 1600 = 0.5455.
            float mappedMin = centre - roomBelow / scale;
            // Straight line from (min, mappedMin) to (max, mappedMax). For TimeMs: 400 -> -0.4545,
            // 900 -> 0, 2000 -> 1, and 2500 -> 1.45 before cropping.
            float returnValue = mappedMin + ((paramValue - origMin) * ((mappedMax - mappedMin) / inputSpan));
            // Cropping clamps values outside [min, max] to the images of the bounds. The two
            // branches handle either order of mappedMin and mappedMax.
            if(cropToRange){
                // Ascending case, which is the one rescale(String, double) reaches for finite,
                // valid parameters. TimeMs 2500 gives 1.45 and is clamped to 1.0; TimeMs 100 gives
                // -0.727 and is clamped to -0.4545.
                if(mappedMin < mappedMax){
                    if(returnValue < mappedMin) {
                        returnValue = mappedMin;
                    } else if (returnValue > mappedMax) {
                        returnValue = mappedMax;
                    }
                } else {
                    // Descending case, taken when mappedMin is not below mappedMax. The
                    // comparisons are mirrored so that values are still clamped between the images
                    // of min and max.
                    if(returnValue > mappedMin) {
                        returnValue = mappedMin;
                    } else if (returnValue < mappedMax) {
                        returnValue = mappedMax;
                    }
                }
            }


            return returnValue;
        }
    }

    /**
     * Fills rescaleMap with the normalisation parameters for each named feature, each as (avg,
     * min, max). The mapping depends only on ratios of spans, so only min < avg < max matters for
     * the shape. For each entry the side of avg with the larger span reaches -1 or 1, and the
     * other side stops at minus or plus the span ratio.
     */
    protected void setRescaleMap(){
        rescaleMap.put("TimeMs", new RescaleParams(900.0f, 400.0f, 2000.0f));
        rescaleMap.put("AccXF0Diff", new RescaleParams(12.244907f, 3.676483f, 25.91603f));
        rescaleMap.put("AccXF0Avg", new RescaleParams(0.44651392f, -1.7373422f, 2.2327332f));
        rescaleMap.put("AccXF0Min", new RescaleParams(-5.829864f, -12.7913f, -1.74009f));
        rescaleMap.put("AccXF0Max", new RescaleParams(6.4150434f, 0.281578f, 16.8356f));
        // Example where the span below avg is the wider one: lowerSpan 0.6977 and upperSpan
        // 0.2973. The minimum therefore maps to -1 and the maximum to 0.2973 / 0.6977 = 0.426,
        // while the average still maps to 0.
        rescaleMap.put("AccXF0MinPos", new RescaleParams(0.6976627f, 0.0f, 0.995f));
        rescaleMap.put("AccXF0MaxPos", new RescaleParams(0.37696853f, 0.145f, 0.81f));
        rescaleMap.put("PrevAccXF0Diff", new RescaleParams(12.015784f, 3.676483f, 25.91603f));
        rescaleMap.put("PrevAccXF0Avg", new RescaleParams(0.41799954f, -2.3232303f, 1.9079434f));
        rescaleMap.put("PrevAccXF0Min", new RescaleParams(-5.7528725f, -12.6896f, -1.74009f));
        rescaleMap.put("PrevAccXF0Max", new RescaleParams(6.2629113f, 0.281578f, 15.9298f));
        rescaleMap.put("PrevAccXF0MinPos", new RescaleParams(0.7257755f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccXF0MaxPos", new RescaleParams(0.37603036f, 0.145f, 0.835f));
        rescaleMap.put("NextAccXF0Diff", new RescaleParams(12.310538f, 3.676483f, 25.91603f));
        rescaleMap.put("NextAccXF0Avg", new RescaleParams(0.44130722f, -1.7373422f, 2.2327332f));
        rescaleMap.put("NextAccXF0Min", new RescaleParams(-5.8809443f, -12.7913f, -1.74009f));
        rescaleMap.put("NextAccXF0Max", new RescaleParams(6.429594f, 0.281578f, 16.8356f));
        rescaleMap.put("NextAccXF0MinPos", new RescaleParams(0.70260847f, 0.0f, 0.995f));
        rescaleMap.put("NextAccXF0MaxPos", new RescaleParams(0.3749566f, 0.155f, 0.81f));
        rescaleMap.put("AccXF1Diff", new RescaleParams(10.229096f, 2.472184f, 21.59808f));
        rescaleMap.put("AccXF1Avg", new RescaleParams(0.43865344f, -1.6636328f, 2.2039237f));
        rescaleMap.put("AccXF1Min", new RescaleParams(-4.4538317f, -10.306f, -1.52982f));
        rescaleMap.put("AccXF1Max", new RescaleParams(5.775265f, 0.21723f, 14.2067f));
        rescaleMap.put("AccXF1MinPos", new RescaleParams(0.5763449f, 0.0f, 0.995f));
        rescaleMap.put("AccXF1MaxPos", new RescaleParams(0.35533622f, 0.18f, 0.755f));
        rescaleMap.put("PrevAccXF1Diff", new RescaleParams(9.983857f, 2.383969f, 21.59808f));
        rescaleMap.put("PrevAccXF1Avg", new RescaleParams(0.40998235f, -2.2803252f, 1.8544362f));
        rescaleMap.put("PrevAccXF1Min", new RescaleParams(-4.386346f, -10.306f, -1.52982f));
        rescaleMap.put("PrevAccXF1Max", new RescaleParams(5.5975113f, 0.21723f, 13.4448f));
        rescaleMap.put("PrevAccXF1MinPos", new RescaleParams(0.6205857f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccXF1MaxPos", new RescaleParams(0.35565075f, 0.18f, 0.755f));
        rescaleMap.put("NextAccXF1Diff", new RescaleParams(10.295699f, 2.472184f, 21.59808f));
        rescaleMap.put("NextAccXF1Avg", new RescaleParams(0.4335878f, -1.6636328f, 2.2039237f));
        rescaleMap.put("NextAccXF1Min", new RescaleParams(-4.490763f, -10.306f, -1.22823f));
        rescaleMap.put("NextAccXF1Max", new RescaleParams(5.804936f, 0.21723f, 14.2067f));
        rescaleMap.put("NextAccXF1MinPos", new RescaleParams(0.57492405f, 0.0f, 0.995f));
        rescaleMap.put("NextAccXF1MaxPos", new RescaleParams(0.3539642f, 0.18f, 0.755f));
        rescaleMap.put("AccXF2Diff", new RescaleParams(7.299097f, 1.385304f, 15.1155f));
        rescaleMap.put("AccXF2Avg", new RescaleParams(0.42885366f, -1.7085643f, 2.29286f));
        rescaleMap.put("AccXF2Min", new RescaleParams(-3.3360658f, -8.72839f, -0.898394f));
        rescaleMap.put("AccXF2Max", new RescaleParams(3.963031f, -0.765954f, 9.73597f));
        rescaleMap.put("AccXF2MinPos", new RescaleParams(0.81398046f, 0.0f, 0.995f));
        rescaleMap.put("AccXF2MaxPos", new RescaleParams(0.37594903f, 0.105f, 0.995f));
        rescaleMap.put("PrevAccXF2Diff", new RescaleParams(7.0606523f, 1.196926f, 15.1155f));
        rescaleMap.put("PrevAccXF2Avg", new RescaleParams(0.4021607f, -2.2960484f, 1.8814983f));
        rescaleMap.put("PrevAccXF2Min", new RescaleParams(-3.2669833f, -8.72839f, -0.88387f));
        rescaleMap.put("PrevAccXF2Max", new RescaleParams(3.7936692f, -1.33611f, 8.66394f));
        rescaleMap.put("PrevAccXF2MinPos", new RescaleParams(0.8311876f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccXF2MaxPos", new RescaleParams(0.37687093f, 0.105f, 0.995f));
        rescaleMap.put("NextAccXF2Diff", new RescaleParams(7.350733f, 1.12271f, 15.1155f));
        rescaleMap.put("NextAccXF2Avg", new RescaleParams(0.42359963f, -1.7085643f, 2.29286f));
        rescaleMap.put("NextAccXF2Min", new RescaleParams(-3.3652573f, -8.72839f, -0.798665f));
        rescaleMap.put("NextAccXF2Max", new RescaleParams(3.9854758f, -1.10984f, 9.73597f));
        rescaleMap.put("NextAccXF2MinPos", new RescaleParams(0.7999078f, 0.0f, 0.995f));
        rescaleMap.put("NextAccXF2MaxPos", new RescaleParams(0.37474513f, 0.105f, 0.995f));
        rescaleMap.put("AccYF0Diff", new RescaleParams(26.835741f, 16.319233f, 47.9613f));
        rescaleMap.put("AccYF0Avg", new RescaleParams(4.9246826f, 2.2572348f, 8.29898f));
        rescaleMap.put("AccYF0Min", new RescaleParams(-3.0434608f, -13.216f, -0.707435f));
        rescaleMap.put("AccYF0Max", new RescaleParams(23.79228f, 15.4252f, 36.1667f));
        rescaleMap.put("AccYF0MinPos", new RescaleParams(0.32241324f, 0.0f, 0.995f));
        rescaleMap.put("AccYF0MaxPos", new RescaleParams(0.3578308f, 0.31f, 0.44f));
        rescaleMap.put("PrevAccYF0Diff", new RescaleParams(26.779257f, 16.319233f, 47.9613f));
        rescaleMap.put("PrevAccYF0Avg", new RescaleParams(4.848431f, 1.645632f, 8.29898f));
        rescaleMap.put("PrevAccYF0Min", new RescaleParams(-3.1572752f, -14.3724f, -0.707435f));
        rescaleMap.put("PrevAccYF0Max", new RescaleParams(23.621983f, 14.9276f, 36.1667f));
        rescaleMap.put("PrevAccYF0MinPos", new RescaleParams(0.32364425f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccYF0MaxPos", new RescaleParams(0.35559654f, 0.28f, 0.44f));
        rescaleMap.put("NextAccYF0Diff", new RescaleParams(26.87257f, 16.319233f, 47.9613f));
        rescaleMap.put("NextAccYF0Avg", new RescaleParams(4.913356f, 1.5165178f, 7.792787f));
        rescaleMap.put("NextAccYF0Min", new RescaleParams(-3.0335073f, -17.3025f, -0.707435f));
        rescaleMap.put("NextAccYF0Max", new RescaleParams(23.839064f, 12.8708f, 36.1667f));
        rescaleMap.put("NextAccYF0MinPos", new RescaleParams(0.31994578f, 0.0f, 0.995f));
        rescaleMap.put("NextAccYF0MaxPos", new RescaleParams(0.3577549f, 0.31f, 0.44f));
        rescaleMap.put("AccYF1Diff", new RescaleParams(18.795767f, 11.67701f, 33.36116f));
        rescaleMap.put("AccYF1Avg", new RescaleParams(4.913313f, 2.21273f, 8.270485f));
        rescaleMap.put("AccYF1Min", new RescaleParams(-1.9073855f, -10.0192f, 1.12411f));
        rescaleMap.put("AccYF1Max", new RescaleParams(16.888382f, 10.0144f, 25.3527f));
        rescaleMap.put("AccYF1MinPos", new RescaleParams(0.69385576f, 0.0f, 0.995f));
        rescaleMap.put("AccYF1MaxPos", new RescaleParams(0.36241323f, 0.315f, 0.41f));
        rescaleMap.put("PrevAccYF1Diff", new RescaleParams(18.603643f, 9.924511f, 33.36116f));
        rescaleMap.put("PrevAccYF1Avg", new RescaleParams(4.8278213f, 1.6542389f, 8.270485f));
        rescaleMap.put("PrevAccYF1Min", new RescaleParams(-1.9376886f, -11.6653f, 1.12411f));
        rescaleMap.put("PrevAccYF1Max", new RescaleParams(16.665955f, 8.28369f, 25.3527f));
        rescaleMap.put("PrevAccYF1MinPos", new RescaleParams(0.6615727f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccYF1MaxPos", new RescaleParams(0.36081344f, 0.285f, 0.41f));
        rescaleMap.put("NextAccYF1Diff", new RescaleParams(18.814884f, 10.92275f, 33.36116f));
        rescaleMap.put("NextAccYF1Avg", new RescaleParams(4.90392f, 1.5888956f, 7.7877145f));
        rescaleMap.put("NextAccYF1Min", new RescaleParams(-1.9254291f, -12.7272f, 1.12411f));
        rescaleMap.put("NextAccYF1Max", new RescaleParams(16.889456f, 8.11111f, 24.9582f));
        rescaleMap.put("NextAccYF1MinPos", new RescaleParams(0.6960412f, 0.0f, 0.995f));
        rescaleMap.put("NextAccYF1MaxPos", new RescaleParams(0.3624295f, 0.315f, 0.41f));
        rescaleMap.put("AccYF2Diff", new RescaleParams(15.648414f, 8.504497f, 25.70938f));
        rescaleMap.put("AccYF2Avg", new RescaleParams(4.914817f, 2.20961f, 8.357541f));
        rescaleMap.put("AccYF2Min", new RescaleParams(-2.0900843f, -8.77098f, 1.56635f));
        rescaleMap.put("AccYF2Max", new RescaleParams(13.55833f, 7.5491f, 20.7305f));
        rescaleMap.put("AccYF2MinPos", new RescaleParams(0.8406833f, 0.0f, 0.985f));
        rescaleMap.put("AccYF2MaxPos", new RescaleParams(0.35293925f, 0.3f, 0.4f));
        rescaleMap.put("PrevAccYF2Diff", new RescaleParams(15.368069f, 6.127971f, 25.70938f));
        rescaleMap.put("PrevAccYF2Avg", new RescaleParams(4.841969f, 1.877733f, 8.357541f));
        rescaleMap.put("PrevAccYF2Min", new RescaleParams(-2.0793467f, -8.96154f, 2.25838f));
        rescaleMap.put("PrevAccYF2Max", new RescaleParams(13.288721f, 5.65134f, 20.7305f));
        rescaleMap.put("PrevAccYF2MinPos", new RescaleParams(0.845f, 0.0f, 0.98f));
        rescaleMap.put("PrevAccYF2MaxPos", new RescaleParams(0.35144252f, 0.28f, 0.4f));
        rescaleMap.put("NextAccYF2Diff", new RescaleParams(15.631853f, 6.6924f, 25.70938f));
        rescaleMap.put("NextAccYF2Avg", new RescaleParams(4.9080462f, 1.5289377f, 7.8613896f));
        rescaleMap.put("NextAccYF2Min", new RescaleParams(-2.071552f, -9.99105f, 1.17821f));
        rescaleMap.put("NextAccYF2Max", new RescaleParams(13.560302f, 5.88712f, 19.5005f));
        rescaleMap.put("NextAccYF2MinPos", new RescaleParams(0.8385846f, 0.0f, 0.985f));
        rescaleMap.put("NextAccYF2MaxPos", new RescaleParams(0.35255423f, 0.27f, 0.4f));
        rescaleMap.put("AccZF0Diff", new RescaleParams(14.62705f, 9.46204f, 26.31983f));
        rescaleMap.put("AccZF0Avg", new RescaleParams(8.139222f, 5.085198f, 13.325781f));
        rescaleMap.put("AccZF0Min", new RescaleParams(0.5218955f, -3.06603f, 3.3268f));
        rescaleMap.put("AccZF0Max", new RescaleParams(15.148947f, 10.0507f, 26.7199f));
        rescaleMap.put("AccZF0MinPos", new RescaleParams(0.6587256f, 0.375f, 0.72f));
        rescaleMap.put("AccZF0MaxPos", new RescaleParams(0.6048102f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccZF0Diff", new RescaleParams(14.566953f, 9.46204f, 26.31983f));
        rescaleMap.put("PrevAccZF0Avg", new RescaleParams(8.026695f, 4.1065087f, 13.325781f));
        rescaleMap.put("PrevAccZF0Min", new RescaleParams(0.51144075f, -6.52624f, 3.3268f));
        rescaleMap.put("PrevAccZF0Max", new RescaleParams(15.078393f, 10.0507f, 26.7199f));
        rescaleMap.put("PrevAccZF0MinPos", new RescaleParams(0.65598696f, 0.375f, 0.72f));
        rescaleMap.put("PrevAccZF0MaxPos", new RescaleParams(0.61607915f, 0.0f, 0.995f));
        rescaleMap.put("NextAccZF0Diff", new RescaleParams(14.697507f, 9.624014f, 26.31983f));
        rescaleMap.put("NextAccZF0Avg", new RescaleParams(8.114278f, 5.085198f, 13.325781f));
        rescaleMap.put("NextAccZF0Min", new RescaleParams(0.4991758f, -3.06603f, 3.3268f));
        rescaleMap.put("NextAccZF0Max", new RescaleParams(15.196683f, 10.0532f, 26.7199f));
        rescaleMap.put("NextAccZF0MinPos", new RescaleParams(0.6596584f, 0.375f, 0.72f));
        rescaleMap.put("NextAccZF0MaxPos", new RescaleParams(0.6015239f, 0.0f, 0.995f));
        rescaleMap.put("AccZF1Diff", new RescaleParams(14.112352f, 9.23335f, 26.42862f));
        rescaleMap.put("AccZF1Avg", new RescaleParams(8.137553f, 5.110655f, 13.300842f));
        rescaleMap.put("AccZF1Min", new RescaleParams(0.19990003f, -3.00056f, 4.09306f));
        rescaleMap.put("AccZF1Max", new RescaleParams(14.312253f, 9.74144f, 26.5724f));
        rescaleMap.put("AccZF1MinPos", new RescaleParams(0.6462093f, 0.46f, 0.7f));
        rescaleMap.put("AccZF1MaxPos", new RescaleParams(0.7852549f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccZF1Diff", new RescaleParams(14.17446f, 9.23335f, 26.42862f));
        rescaleMap.put("PrevAccZF1Avg", new RescaleParams(8.027553f, 4.082246f, 13.300842f));
        rescaleMap.put("PrevAccZF1Min", new RescaleParams(0.16383994f, -5.249f, 4.54368f));
        rescaleMap.put("PrevAccZF1Max", new RescaleParams(14.338301f, 9.74144f, 26.3918f));
        rescaleMap.put("PrevAccZF1MinPos", new RescaleParams(0.6429447f, 0.175f, 0.7f));
        rescaleMap.put("PrevAccZF1MaxPos", new RescaleParams(0.7690889f, 0.0f, 0.995f));
        rescaleMap.put("NextAccZF1Diff", new RescaleParams(14.135672f, 9.23335f, 26.42862f));
        rescaleMap.put("NextAccZF1Avg", new RescaleParams(8.113234f, 5.110655f, 13.300842f));
        rescaleMap.put("NextAccZF1Min", new RescaleParams(0.18594843f, -3.00056f, 4.5527f));
        rescaleMap.put("NextAccZF1Max", new RescaleParams(14.32162f, 9.74144f, 26.5724f));
        rescaleMap.put("NextAccZF1MinPos", new RescaleParams(0.6467625f, 0.46f, 0.7f));
        rescaleMap.put("NextAccZF1MaxPos", new RescaleParams(0.7966052f, 0.0f, 0.995f));
        rescaleMap.put("AccZF2Diff", new RescaleParams(7.217085f, 3.81314f, 11.241221f));
        rescaleMap.put("AccZF2Avg", new RescaleParams(8.143292f, 5.099121f, 13.311379f));
        rescaleMap.put("AccZF2Min", new RescaleParams(4.205213f, -0.707021f, 9.99117f));
        rescaleMap.put("AccZF2Max", new RescaleParams(11.4222975f, 7.415f, 17.0617f));
        rescaleMap.put("AccZF2MinPos", new RescaleParams(0.62031454f, 0.45f, 0.73f));
        rescaleMap.put("AccZF2MaxPos", new RescaleParams(0.35446855f, 0.0f, 0.995f));
        rescaleMap.put("PrevAccZF2Diff", new RescaleParams(7.232283f, 3.11535f, 15.0385f));
        rescaleMap.put("PrevAccZF2Avg", new RescaleParams(8.050491f, 4.310198f, 13.311379f));
        rescaleMap.put("PrevAccZF2Min", new RescaleParams(4.155803f, -2.6358f, 9.99117f));
        rescaleMap.put("PrevAccZF2Max", new RescaleParams(11.388086f, 7.415f, 16.8739f));
        rescaleMap.put("PrevAccZF2MinPos", new RescaleParams(0.6151735f, 0.43f, 0.73f));
        rescaleMap.put("PrevAccZF2MaxPos", new RescaleParams(0.37890455f, 0.0f, 0.995f));
        rescaleMap.put("NextAccZF2Diff", new RescaleParams(7.2742796f, 3.58891f, 11.37821f));
        rescaleMap.put("NextAccZF2Avg", new RescaleParams(8.12089f, 5.099121f, 13.311379f));
        rescaleMap.put("NextAccZF2Min", new RescaleParams(4.146365f, -0.707021f, 9.99117f));
        rescaleMap.put("NextAccZF2Max", new RescaleParams(11.420645f, 7.415f, 17.0617f));
        rescaleMap.put("NextAccZF2MinPos", new RescaleParams(0.62066704f, 0.455f, 0.72f));
        rescaleMap.put("NextAccZF2MaxPos", new RescaleParams(0.34886116f, 0.0f, 0.995f));
        rescaleMap.put("AvXF0Diff", new RescaleParams(898.24365f, 736.115f, 1065.452f));
        rescaleMap.put("AvXF0Avg", new RescaleParams(-3.9372916f, -40.91374f, 15.322038f));
        rescaleMap.put("AvXF0Min", new RescaleParams(-468.4702f, -563.875f, -355.461f));
        rescaleMap.put("AvXF0Max", new RescaleParams(429.77344f, 331.699f, 514.3f));
        rescaleMap.put("AvXF0MinPos", new RescaleParams(0.24736443f, 0.2f, 0.285f));
        rescaleMap.put("AvXF0MaxPos", new RescaleParams(0.82165945f, 0.75f, 0.89f));
        rescaleMap.put("PrevAvXF0Diff", new RescaleParams(894.29486f, 733.353f, 1065.452f));
        rescaleMap.put("PrevAvXF0Avg", new RescaleParams(-3.2998443f, -40.91374f, 24.32079f));
        rescaleMap.put("PrevAvXF0Min", new RescaleParams(-464.63477f, -570.375f, -355.461f));
        rescaleMap.put("PrevAvXF0Max", new RescaleParams(429.66006f, 334.408f, 516.093f));
        rescaleMap.put("PrevAvXF0MinPos", new RescaleParams(0.24413775f, 0.195f, 0.285f));
        rescaleMap.put("PrevAvXF0MaxPos", new RescaleParams(0.820461f, 0.75f, 0.89f));
        rescaleMap.put("NextAvXF0Diff", new RescaleParams(897.83496f, 728.228f, 1051.269f));
        rescaleMap.put("NextAvXF0Avg", new RescaleParams(-4.3136325f, -40.91374f, 15.322038f));
        rescaleMap.put("NextAvXF0Min", new RescaleParams(-468.9142f, -568.052f, -359.99f));
        rescaleMap.put("NextAvXF0Max", new RescaleParams(428.92075f, 314.357f, 518.652f));
        rescaleMap.put("NextAvXF0MinPos", new RescaleParams(0.2481128f, 0.195f, 0.285f));
        rescaleMap.put("NextAvXF0MaxPos", new RescaleParams(0.822923f, 0.75f, 0.89f));
        rescaleMap.put("AvXF1Diff", new RescaleParams(785.34973f, 621.242f, 916.433f));
        rescaleMap.put("AvXF1Avg", new RescaleParams(-4.2566776f, -39.662262f, 15.766869f));
        rescaleMap.put("AvXF1Min", new RescaleParams(-451.23813f, -547.66f, -340.16f));
        rescaleMap.put("AvXF1Max", new RescaleParams(334.11163f, 229.778f, 404.737f));
        rescaleMap.put("AvXF1MinPos", new RescaleParams(0.25180587f, 0.215f, 0.295f));
        rescaleMap.put("AvXF1MaxPos", new RescaleParams(0.8583731f, 0.79f, 0.905f));
        rescaleMap.put("PrevAvXF1Diff", new RescaleParams(783.41986f, 619.143f, 916.433f));
        rescaleMap.put("PrevAvXF1Avg", new RescaleParams(-3.0725658f, -39.662262f, 29.368856f));
        rescaleMap.put("PrevAvXF1Min", new RescaleParams(-450.19583f, -558.761f, -340.16f));
        rescaleMap.put("PrevAvXF1Max", new RescaleParams(333.22403f, 229.778f, 404.737f));
        rescaleMap.put("PrevAvXF1MinPos", new RescaleParams(0.24915402f, 0.205f, 0.295f));
        rescaleMap.put("PrevAvXF1MaxPos", new RescaleParams(0.85719633f, 0.78f, 0.905f));
        rescaleMap.put("NextAvXF1Diff", new RescaleParams(785.79346f, 611.768f, 913.173f));
        rescaleMap.put("NextAvXF1Avg", new RescaleParams(-4.6530604f, -39.662262f, 15.766869f));
        rescaleMap.put("NextAvXF1Min", new RescaleParams(-451.8056f, -550.393f, -345.326f));
        rescaleMap.put("NextAvXF1Max", new RescaleParams(333.98788f, 235.814f, 404.737f));
        rescaleMap.put("NextAvXF1MinPos", new RescaleParams(0.25230476f, 0.21f, 0.295f));
        rescaleMap.put("NextAvXF1MaxPos", new RescaleParams(0.85950106f, 0.79f, 0.905f));
        rescaleMap.put("AvXF2Diff", new RescaleParams(565.0534f, 432.551f, 728.141f));
        rescaleMap.put("AvXF2Avg", new RescaleParams(-3.5243566f, -33.717953f, 15.580425f));
        rescaleMap.put("AvXF2Min", new RescaleParams(-296.48358f, -390.625f, -208.754f));
        rescaleMap.put("AvXF2Max", new RescaleParams(268.56982f, 197.919f, 342.103f));
        rescaleMap.put("AvXF2MinPos", new RescaleParams(0.22021692f, 0.195f, 0.25f));
        rescaleMap.put("AvXF2MaxPos", new RescaleParams(0.7674187f, 0.735f, 0.795f));
        rescaleMap.put("PrevAvXF2Diff", new RescaleParams(555.0437f, 370.328f, 728.141f));
        rescaleMap.put("PrevAvXF2Avg", new RescaleParams(-1.7928308f, -33.717953f, 34.696194f));
        rescaleMap.put("PrevAvXF2Min", new RescaleParams(-288.35822f, -386.038f, -156.477f));
        rescaleMap.put("PrevAvXF2Max", new RescaleParams(266.6855f, 198.84f, 342.103f));
        rescaleMap.put("PrevAvXF2MinPos", new RescaleParams(0.22054772f, 0.195f, 0.255f));
        rescaleMap.put("PrevAvXF2MaxPos", new RescaleParams(0.7675705f, 0.735f, 0.795f));
        rescaleMap.put("NextAvXF2Diff", new RescaleParams(565.5548f, 417.907f, 715.296f));
        rescaleMap.put("NextAvXF2Avg", new RescaleParams(-4.1090612f, -33.717953f, 16.726141f));
        rescaleMap.put("NextAvXF2Min", new RescaleParams(-297.64685f, -380.841f, -234.585f));
        rescaleMap.put("NextAvXF2Max", new RescaleParams(267.90796f, 181.211f, 341.832f));
        rescaleMap.put("NextAvXF2MinPos", new RescaleParams(0.22018439f, 0.195f, 0.25f));
        rescaleMap.put("NextAvXF2MaxPos", new RescaleParams(0.76764643f, 0.735f, 0.795f));
        rescaleMap.put("AvYF0Diff", new RescaleParams(338.45697f, 174.0143f, 523.686f));
        rescaleMap.put("AvYF0Avg", new RescaleParams(8.822977f, -27.057743f, 32.4388f));
        rescaleMap.put("AvYF0Min", new RescaleParams(-143.44084f, -247.858f, -63.6199f));
        rescaleMap.put("AvYF0Max", new RescaleParams(195.01613f, 89.2911f, 326.618f));
        rescaleMap.put("AvYF0MinPos", new RescaleParams(0.47909978f, 0.0f, 0.995f));
        rescaleMap.put("AvYF0MaxPos", new RescaleParams(0.32685468f, 0.21f, 0.865f));
        rescaleMap.put("PrevAvYF0Diff", new RescaleParams(329.93216f, 144.0195f, 523.686f));
        rescaleMap.put("PrevAvYF0Avg", new RescaleParams(8.9407015f, -27.057743f, 30.813517f));
        rescaleMap.put("PrevAvYF0Min", new RescaleParams(-140.58601f, -247.858f, -46.378f));
        rescaleMap.put("PrevAvYF0Max", new RescaleParams(189.34615f, 89.2911f, 326.618f));
        rescaleMap.put("PrevAvYF0MinPos", new RescaleParams(0.48937637f, 0.0f, 0.995f));
        rescaleMap.put("PrevAvYF0MaxPos", new RescaleParams(0.3287256f, 0.165f, 0.88f));
        rescaleMap.put("NextAvYF0Diff", new RescaleParams(341.17365f, 195.2809f, 533.0f));
        rescaleMap.put("NextAvYF0Avg", new RescaleParams(8.925607f, -27.057743f, 32.4388f));
        rescaleMap.put("NextAvYF0Min", new RescaleParams(-143.64598f, -247.858f, -80.118f));
        rescaleMap.put("NextAvYF0Max", new RescaleParams(197.52766f, 93.4559f, 326.618f));
        rescaleMap.put("NextAvYF0MinPos", new RescaleParams(0.46769524f, 0.0f, 0.995f));
        rescaleMap.put("NextAvYF0MaxPos", new RescaleParams(0.32388288f, 0.21f, 0.865f));
        rescaleMap.put("AvYF1Diff", new RescaleParams(165.39522f, 59.5098f, 357.016f));
        rescaleMap.put("AvYF1Avg", new RescaleParams(8.287198f, -25.427517f, 30.004736f));
        rescaleMap.put("AvYF1Min", new RescaleParams(-62.80001f, -139.408f, -17.4832f));
        rescaleMap.put("AvYF1Max", new RescaleParams(102.59521f, 18.3071f, 217.608f));
        rescaleMap.put("AvYF1MinPos", new RescaleParams(0.5625217f, 0.0f, 0.995f));
        rescaleMap.put("AvYF1MaxPos", new RescaleParams(0.33683297f, 0.225f, 0.865f));
        rescaleMap.put("PrevAvYF1Diff", new RescaleParams(162.20471f, 51.15306f, 357.016f));
        rescaleMap.put("PrevAvYF1Avg", new RescaleParams(8.393622f, -25.427517f, 28.64003f));
        rescaleMap.put("PrevAvYF1Min", new RescaleParams(-61.696255f, -139.408f, -6.84916f));
        rescaleMap.put("PrevAvYF1Max", new RescaleParams(100.50845f, 18.3071f, 217.608f));
        rescaleMap.put("PrevAvYF1MinPos", new RescaleParams(0.5567462f, 0.0f, 0.995f));
        rescaleMap.put("PrevAvYF1MaxPos", new RescaleParams(0.3349295f, 0.0f, 0.885f));
        rescaleMap.put("NextAvYF1Diff", new RescaleParams(166.38675f, 70.2511f, 357.016f));
        rescaleMap.put("NextAvYF1Avg", new RescaleParams(8.31573f, -25.427517f, 30.004736f));
        rescaleMap.put("NextAvYF1Min", new RescaleParams(-63.011154f, -139.408f, -17.4832f));
        rescaleMap.put("NextAvYF1Max", new RescaleParams(103.375595f, 18.3071f, 217.608f));
        rescaleMap.put("NextAvYF1MinPos", new RescaleParams(0.5569252f, 0.0f, 0.995f));
        rescaleMap.put("NextAvYF1MaxPos", new RescaleParams(0.33547723f, 0.225f, 0.865f));
        rescaleMap.put("AvYF2Diff", new RescaleParams(104.085976f, 25.21451f, 258.194f));
        rescaleMap.put("AvYF2Avg", new RescaleParams(8.106694f, -21.92509f, 28.19002f));
        rescaleMap.put("AvYF2Min", new RescaleParams(-35.497005f, -109.701f, 4.16578f));
        rescaleMap.put("AvYF2Max", new RescaleParams(68.588974f, 6.72708f, 151.103f));
        rescaleMap.put("AvYF2MinPos", new RescaleParams(0.6476681f, 0.0f, 0.995f));
        rescaleMap.put("AvYF2MaxPos", new RescaleParams(0.27473426f, 0.0f, 0.82f));
        rescaleMap.put("PrevAvYF2Diff", new RescaleParams(102.008606f, 25.21451f, 258.194f));
        rescaleMap.put("PrevAvYF2Avg", new RescaleParams(8.006524f, -21.92509f, 27.605785f));
        rescaleMap.put("PrevAvYF2Min", new RescaleParams(-34.98507f, -109.975f, 4.16578f));
        rescaleMap.put("PrevAvYF2Max", new RescaleParams(67.02354f, 6.72708f, 151.103f));
        rescaleMap.put("PrevAvYF2MinPos", new RescaleParams(0.63869303f, 0.0f, 0.995f));
        rescaleMap.put("PrevAvYF2MaxPos", new RescaleParams(0.27170283f, 0.0f, 0.875f));
        rescaleMap.put("NextAvYF2Diff", new RescaleParams(104.31271f, 25.21451f, 258.194f));
        rescaleMap.put("NextAvYF2Avg", new RescaleParams(8.176356f, -21.92509f, 28.19002f));
        rescaleMap.put("NextAvYF2Min", new RescaleParams(-35.39437f, -107.306f, 4.16578f));
        rescaleMap.put("NextAvYF2Max", new RescaleParams(68.91834f, -2.57229f, 151.103f));
        rescaleMap.put("NextAvYF2MinPos", new RescaleParams(0.64603037f, 0.0f, 0.995f));
        rescaleMap.put("NextAvYF2MaxPos", new RescaleParams(0.2761822f, 0.0f, 0.82f));
        rescaleMap.put("AvZF0Diff", new RescaleParams(202.50314f, 61.5365f, 325.422f));
        rescaleMap.put("AvZF0Avg", new RescaleParams(5.5903716f, -8.790847f, 33.153267f));
        rescaleMap.put("AvZF0Min", new RescaleParams(-61.890686f, -147.417f, -26.3068f));
        rescaleMap.put("AvZF0Max", new RescaleParams(140.61246f, 27.2358f, 221.753f));
        rescaleMap.put("AvZF0MinPos", new RescaleParams(0.30736986f, 0.0f, 0.995f));
        rescaleMap.put("AvZF0MaxPos", new RescaleParams(0.88902384f, 0.0f, 0.975f));
        rescaleMap.put("PrevAvZF0Diff", new RescaleParams(199.52596f, 61.5365f, 321.622f));
        rescaleMap.put("PrevAvZF0Avg", new RescaleParams(5.818404f, -6.6456113f, 33.153267f));
        rescaleMap.put("PrevAvZF0Min", new RescaleParams(-61.38416f, -147.417f, -23.2631f));
        rescaleMap.put("PrevAvZF0Max", new RescaleParams(138.1418f, 27.2358f, 219.238f));
        rescaleMap.put("PrevAvZF0MinPos", new RescaleParams(0.31588393f, 0.0f, 0.995f));
        rescaleMap.put("PrevAvZF0MaxPos", new RescaleParams(0.88977766f, 0.0f, 0.975f));
        rescaleMap.put("NextAvZF0Diff", new RescaleParams(204.64857f, 61.5365f, 325.422f));
        rescaleMap.put("NextAvZF0Avg", new RescaleParams(5.678101f, -8.790847f, 30.99189f));
        rescaleMap.put("NextAvZF0Min", new RescaleParams(-62.54002f, -147.417f, -12.0441f));
        rescaleMap.put("NextAvZF0Max", new RescaleParams(142.10855f, 27.2358f, 224.048f));
        rescaleMap.put("NextAvZF0MinPos", new RescaleParams(0.29895878f, 0.0f, 0.995f));
        rescaleMap.put("NextAvZF0MaxPos", new RescaleParams(0.88857377f, 0.0f, 0.965f));
        rescaleMap.put("AvZF1Diff", new RescaleParams(182.3654f, 53.1232f, 323.653f));
        rescaleMap.put("AvZF1Avg", new RescaleParams(5.5166802f, -8.538497f, 34.430424f));
        rescaleMap.put("AvZF1Min", new RescaleParams(-63.288315f, -164.907f, -15.2833f));
        rescaleMap.put("AvZF1Max", new RescaleParams(119.07709f, 22.1661f, 201.443f));
        rescaleMap.put("AvZF1MinPos", new RescaleParams(0.22105207f, 0.0f, 0.995f));
        rescaleMap.put("AvZF1MaxPos", new RescaleParams(0.87994576f, 0.0f, 0.975f));
        rescaleMap.put("PrevAvZF1Diff", new RescaleParams(179.04279f, 45.8578f, 323.653f));
        rescaleMap.put("PrevAvZF1Avg", new RescaleParams(5.730705f, -6.75612f, 34.430424f));
        rescaleMap.put("PrevAvZF1Min", new RescaleParams(-62.300907f, -164.907f, -11.8244f));
        rescaleMap.put("PrevAvZF1Max", new RescaleParams(116.74188f, 22.1661f, 190.472f));
        rescaleMap.put("PrevAvZF1MinPos", new RescaleParams(0.23082429f, 0.0f, 0.995f));
        rescaleMap.put("PrevAvZF1MaxPos", new RescaleParams(0.87885576f, 0.0f, 0.975f));
        rescaleMap.put("NextAvZF1Diff", new RescaleParams(184.71037f, 53.1232f, 323.653f));
        rescaleMap.put("NextAvZF1Avg", new RescaleParams(5.5780244f, -8.539208f, 29.315983f));
        rescaleMap.put("NextAvZF1Min", new RescaleParams(-64.4698f, -170.673f, -10.4294f));
        rescaleMap.put("NextAvZF1Max", new RescaleParams(120.24056f, 22.1661f, 201.443f));
        rescaleMap.put("NextAvZF1MinPos", new RescaleParams(0.21905097f, 0.0f, 0.995f));
        rescaleMap.put("NextAvZF1MaxPos", new RescaleParams(0.8809165f, 0.0f, 0.975f));
        rescaleMap.put("AvZF2Diff", new RescaleParams(63.153255f, 7.27916f, 137.302f));
        rescaleMap.put("AvZF2Avg", new RescaleParams(5.528564f, -6.6717343f, 30.832254f));
        rescaleMap.put("AvZF2Min", new RescaleParams(-22.892536f, -64.5369f, 9.14894f));
        rescaleMap.put("AvZF2Max", new RescaleParams(40.26072f, 5.34423f, 100.949f));
        rescaleMap.put("AvZF2MinPos", new RescaleParams(0.4276898f, 0.0f, 0.995f));
        rescaleMap.put("AvZF2MaxPos", new RescaleParams(0.74279827f, 0.0f, 0.995f));
        rescaleMap.put("PrevAvZF2Diff", new RescaleParams(61.580395f, 7.27916f, 137.302f));
        rescaleMap.put("PrevAvZF2Avg", new RescaleParams(5.2786856f, -5.877028f, 30.832254f));
        rescaleMap.put("PrevAvZF2Min", new RescaleParams(-22.344418f, -64.5369f, 9.14894f));
        rescaleMap.put("PrevAvZF2Max", new RescaleParams(39.235977f, 5.34423f, 100.949f));
        rescaleMap.put("PrevAvZF2MinPos", new RescaleParams(0.43013015f, 0.0f, 0.995f));
        rescaleMap.put("PrevAvZF2MaxPos", new RescaleParams(0.746974f, 0.0f, 0.995f));
        rescaleMap.put("NextAvZF2Diff", new RescaleParams(63.717094f, 7.27916f, 137.302f));
        rescaleMap.put("NextAvZF2Avg", new RescaleParams(5.6362414f, -6.6717343f, 30.832254f));
        rescaleMap.put("NextAvZF2Min", new RescaleParams(-23.028778f, -64.5369f, 10.6296f));
        rescaleMap.put("NextAvZF2Max", new RescaleParams(40.688316f, 6.44078f, 97.2181f));
        rescaleMap.put("NextAvZF2MinPos", new RescaleParams(0.42647505f, 0.0f, 0.995f));
        rescaleMap.put("NextAvZF2MaxPos", new RescaleParams(0.7290998f, 0.0f, 0.995f));
        rescaleMap.put("RollF0Diff", new RescaleParams(66.85957f, 48.5965f, 91.7074f));
        rescaleMap.put("RollF0Avg", new RescaleParams(8.749433f, -15.564322f, 28.025995f));
        rescaleMap.put("RollF0Min", new RescaleParams(-20.679441f, -50.2513f, -1.13755f));
        rescaleMap.put("RollF0Max", new RescaleParams(46.180134f, 15.941f, 77.1173f));
        rescaleMap.put("RollF0MinPos", new RescaleParams(0.20855206f, 0.0f, 0.995f));
        rescaleMap.put("RollF0MaxPos", new RescaleParams(0.5673915f, 0.4f, 0.9f));
        rescaleMap.put("PrevRollF0Diff", new RescaleParams(66.65346f, 46.9672f, 91.7074f));
        rescaleMap.put("PrevRollF0Avg", new RescaleParams(8.317127f, -15.564322f, 28.025995f));
        rescaleMap.put("PrevRollF0Min", new RescaleParams(-21.281473f, -50.2513f, -1.13755f));
        rescaleMap.put("PrevRollF0Max", new RescaleParams(45.371986f, 11.3009f, 77.1173f));
        rescaleMap.put("PrevRollF0MinPos", new RescaleParams(0.19899133f, 0.0f, 0.995f));
        rescaleMap.put("PrevRollF0MaxPos", new RescaleParams(0.5739859f, 0.4f, 0.91f));
        rescaleMap.put("NextRollF0Diff", new RescaleParams(67.07117f, 46.20553f, 91.7074f));
        rescaleMap.put("NextRollF0Avg", new RescaleParams(8.751024f, -15.564322f, 28.025995f));
        rescaleMap.put("NextRollF0Min", new RescaleParams(-20.727558f, -50.2513f, -1.13755f));
        rescaleMap.put("NextRollF0Max", new RescaleParams(46.34361f, 15.941f, 77.1173f));
        rescaleMap.put("NextRollF0MinPos", new RescaleParams(0.20749457f, 0.0f, 0.995f));
        rescaleMap.put("NextRollF0MaxPos", new RescaleParams(0.5674566f, 0.4f, 0.9f));
        rescaleMap.put("RollF1Diff", new RescaleParams(55.499634f, 41.13374f, 85.4431f));
        rescaleMap.put("RollF1Avg", new RescaleParams(8.705134f, -15.61862f, 27.773066f));
        rescaleMap.put("RollF1Min", new RescaleParams(-18.256693f, -49.8461f, 3.9582f));
        rescaleMap.put("RollF1Max", new RescaleParams(37.242943f, 8.94509f, 68.1723f));
        rescaleMap.put("RollF1MinPos", new RescaleParams(0.16366053f, 0.065f, 0.735f));
        rescaleMap.put("RollF1MaxPos", new RescaleParams(0.55479395f, 0.415f, 0.945f));
        rescaleMap.put("PrevRollF1Diff", new RescaleParams(55.134182f, 39.5725f, 85.4431f));
        rescaleMap.put("PrevRollF1Avg", new RescaleParams(8.290129f, -15.61862f, 27.773066f));
        rescaleMap.put("PrevRollF1Min", new RescaleParams(-18.690863f, -49.8461f, 3.9582f));
        rescaleMap.put("PrevRollF1Max", new RescaleParams(36.44332f, 4.06647f, 68.1723f));
        rescaleMap.put("PrevRollF1MinPos", new RescaleParams(0.1638666f, 0.065f, 0.735f));
        rescaleMap.put("PrevRollF1MaxPos", new RescaleParams(0.5578688f, 0.415f, 0.945f));
        rescaleMap.put("NextRollF1Diff", new RescaleParams(55.77035f, 39.2142f, 85.4431f));
        rescaleMap.put("NextRollF1Avg", new RescaleParams(8.710189f, -15.61862f, 27.773066f));
        rescaleMap.put("NextRollF1Min", new RescaleParams(-18.435032f, -49.9796f, 3.9582f));
        rescaleMap.put("NextRollF1Max", new RescaleParams(37.33532f, 8.94509f, 68.1723f));
        rescaleMap.put("NextRollF1MinPos", new RescaleParams(0.16265184f, 0.075f, 0.735f));
        rescaleMap.put("NextRollF1MaxPos", new RescaleParams(0.55680585f, 0.415f, 0.945f));
        rescaleMap.put("RollF2Diff", new RescaleParams(27.270605f, 10.7773f, 61.3228f));
        rescaleMap.put("RollF2Avg", new RescaleParams(8.763484f, -15.806631f, 27.967018f));
        rescaleMap.put("RollF2Min", new RescaleParams(-6.344086f, -39.0438f, 11.1519f));
        rescaleMap.put("RollF2Max", new RescaleParams(20.92652f, 0.605487f, 51.3729f));
        rescaleMap.put("RollF2MinPos", new RescaleParams(0.18085684f, 0.0f, 0.995f));
        rescaleMap.put("RollF2MaxPos", new RescaleParams(0.60774946f, 0.445f, 0.86f));
        rescaleMap.put("PrevRollF2Diff", new RescaleParams(26.848667f, 10.7773f, 61.3228f));
        rescaleMap.put("PrevRollF2Avg", new RescaleParams(8.381814f, -15.806631f, 27.967018f));
        rescaleMap.put("PrevRollF2Min", new RescaleParams(-6.5331116f, -39.0438f, 11.1519f));
        rescaleMap.put("PrevRollF2Max", new RescaleParams(20.315556f, 0.605487f, 51.3729f));
        rescaleMap.put("PrevRollF2MinPos", new RescaleParams(0.18254338f, 0.0f, 0.995f));
        rescaleMap.put("PrevRollF2MaxPos", new RescaleParams(0.6157863f, 0.445f, 0.875f));
        rescaleMap.put("NextRollF2Diff", new RescaleParams(27.534561f, 10.7773f, 61.3228f));
        rescaleMap.put("NextRollF2Avg", new RescaleParams(8.77951f, -15.806631f, 27.967018f));
        rescaleMap.put("NextRollF2Min", new RescaleParams(-6.4911137f, -39.9682f, 10.5444f));
        rescaleMap.put("NextRollF2Max", new RescaleParams(21.043447f, 0.605487f, 51.3729f));
        rescaleMap.put("NextRollF2MinPos", new RescaleParams(0.17484273f, 0.0f, 0.995f));
        rescaleMap.put("NextRollF2MaxPos", new RescaleParams(0.6098156f, 0.445f, 0.86f));
        rescaleMap.put("PitchF0Diff", new RescaleParams(22.251696f, 11.83907f, 71.80916f));
        rescaleMap.put("PitchF0Avg", new RescaleParams(1.3019689f, -8.751705f, 33.631294f));
        rescaleMap.put("PitchF0Min", new RescaleParams(-9.282306f, -27.0021f, 9.36449f));
        rescaleMap.put("PitchF0Max", new RescaleParams(12.96939f, 2.3566f, 73.5846f));
        rescaleMap.put("PitchF0MinPos", new RescaleParams(0.6131291f, 0.18f, 0.88f));
        rescaleMap.put("PitchF0MaxPos", new RescaleParams(0.24275488f, 0.0f, 0.995f));
        rescaleMap.put("PrevPitchF0Diff", new RescaleParams(22.31784f, 11.83907f, 71.80916f));
        rescaleMap.put("PrevPitchF0Avg", new RescaleParams(1.5427792f, -8.751705f, 33.631294f));
        rescaleMap.put("PrevPitchF0Min", new RescaleParams(-8.988788f, -23.8935f, 9.36449f));
        rescaleMap.put("PrevPitchF0Max", new RescaleParams(13.329053f, 3.68826f, 73.5846f));
        rescaleMap.put("PrevPitchF0MinPos", new RescaleParams(0.6194252f, 0.18f, 0.88f));
        rescaleMap.put("PrevPitchF0MaxPos", new RescaleParams(0.24963666f, 0.0f, 0.995f));
        rescaleMap.put("NextPitchF0Diff", new RescaleParams(22.370731f, 12.16747f, 71.80916f));
        rescaleMap.put("NextPitchF0Avg", new RescaleParams(1.3303736f, -12.447561f, 33.631294f));
        rescaleMap.put("NextPitchF0Min", new RescaleParams(-9.376203f, -27.0021f, 9.36449f));
        rescaleMap.put("NextPitchF0Max", new RescaleParams(12.994529f, 1.55134f, 73.5846f));
        rescaleMap.put("NextPitchF0MinPos", new RescaleParams(0.61132324f, 0.18f, 0.88f));
        rescaleMap.put("NextPitchF0MaxPos", new RescaleParams(0.23745662f, 0.0f, 0.995f));
        rescaleMap.put("PitchF1Diff", new RescaleParams(18.904682f, 6.56423f, 67.4994f));
        rescaleMap.put("PitchF1Avg", new RescaleParams(1.3177277f, -9.032536f, 33.135498f));
        rescaleMap.put("PitchF1Min", new RescaleParams(-7.8319116f, -22.6361f, 11.061f));
        rescaleMap.put("PitchF1Max", new RescaleParams(11.07277f, -0.21106f, 67.8443f));
        rescaleMap.put("PitchF1MinPos", new RescaleParams(0.60875815f, 0.23f, 0.81f));
        rescaleMap.put("PitchF1MaxPos", new RescaleParams(0.30013558f, 0.0f, 0.995f));
        rescaleMap.put("PrevPitchF1Diff", new RescaleParams(19.033451f, 6.56423f, 67.4994f));
        rescaleMap.put("PrevPitchF1Avg", new RescaleParams(1.5394454f, -9.032536f, 33.135498f));
        rescaleMap.put("PrevPitchF1Min", new RescaleParams(-7.634767f, -22.6361f, 11.061f));
        rescaleMap.put("PrevPitchF1Max", new RescaleParams(11.398684f, -0.21106f, 67.8443f));
        rescaleMap.put("PrevPitchF1MinPos", new RescaleParams(0.61349785f, 0.255f, 0.81f));
        rescaleMap.put("PrevPitchF1MaxPos", new RescaleParams(0.3066757f, 0.0f, 0.995f));
        rescaleMap.put("NextPitchF1Diff", new RescaleParams(19.08715f, 6.56423f, 67.4994f));
        rescaleMap.put("NextPitchF1Avg", new RescaleParams(1.3398103f, -12.440788f, 33.135498f));
        rescaleMap.put("NextPitchF1Min", new RescaleParams(-7.942463f, -23.3557f, 7.92026f));
        rescaleMap.put("NextPitchF1Max", new RescaleParams(11.144689f, -0.21106f, 67.8443f));
        rescaleMap.put("NextPitchF1MinPos", new RescaleParams(0.61055857f, 0.23f, 0.81f));
        rescaleMap.put("NextPitchF1MaxPos", new RescaleParams(0.29526573f, 0.0f, 0.995f));
        rescaleMap.put("PitchF2Diff", new RescaleParams(16.8495f, 2.34307f, 55.46481f));
        rescaleMap.put("PitchF2Avg", new RescaleParams(1.3201483f, -9.158661f, 33.017925f));
        rescaleMap.put("PitchF2Min", new RescaleParams(-6.8517685f, -20.4408f, 11.4517f));
        rescaleMap.put("PitchF2Max", new RescaleParams(9.997732f, -1.66573f, 61.2199f));
        rescaleMap.put("PitchF2MinPos", new RescaleParams(0.6364967f, 0.345f, 0.995f));
        rescaleMap.put("PitchF2MaxPos", new RescaleParams(0.30149132f, 0.0f, 0.995f));
        rescaleMap.put("PrevPitchF2Diff", new RescaleParams(16.804745f, 2.34307f, 55.46481f));
        rescaleMap.put("PrevPitchF2Avg", new RescaleParams(1.5261887f, -9.158661f, 33.017925f));
        rescaleMap.put("PrevPitchF2Min", new RescaleParams(-6.620954f, -20.4408f, 11.4517f));
        rescaleMap.put("PrevPitchF2Max", new RescaleParams(10.18379f, -1.66573f, 61.2199f));
        rescaleMap.put("PrevPitchF2MinPos", new RescaleParams(0.6400271f, 0.345f, 0.995f));
        rescaleMap.put("PrevPitchF2MaxPos", new RescaleParams(0.30034706f, 0.0f, 0.995f));
        rescaleMap.put("NextPitchF2Diff", new RescaleParams(17.076899f, 3.7491f, 55.46481f));
        rescaleMap.put("NextPitchF2Avg", new RescaleParams(1.3450726f, -12.245288f, 33.017925f));
        rescaleMap.put("NextPitchF2Min", new RescaleParams(-6.944532f, -21.6065f, 11.4517f));
        rescaleMap.put("NextPitchF2Max", new RescaleParams(10.132366f, -1.66573f, 61.2199f));
        rescaleMap.put("NextPitchF2MinPos", new RescaleParams(0.6370065f, 0.5f, 0.995f));
        rescaleMap.put("NextPitchF2MaxPos", new RescaleParams(0.29069957f, 0.0f, 0.995f));
        // These entries have very small magnitudes. Since rescale uses only differences and ratios
        // of avg, min and max, they map the same way as large-valued features, within float
        // precision.
        rescaleMap.put("AccXF2IncreaseDiff", new RescaleParams(0.0012874139f, 0.00029576f, 0.0026927115f));
        rescaleMap.put("AccXF2IncreaseAvg", new RescaleParams(-3.0993922e-06f, -8.77105e-05f, 5.687625e-05f));
        rescaleMap.put("AccXF2IncreaseMin", new RescaleParams(-0.0005627677f, -0.0013093f, -0.0001684f));
        rescaleMap.put("AccXF2IncreaseMax", new RescaleParams(0.00072464615f, 8.875e-05f, 0.00146215f));
        rescaleMap.put("AccXF2IncreaseMinPos", new RescaleParams(0.6955911f, 0.255f, 0.87f));
        rescaleMap.put("AccXF2IncreaseMaxPos", new RescaleParams(0.15242408f, 0.01f, 0.985f));
        rescaleMap.put("PrevAccXF2IncreaseDiff", new RescaleParams(0.0012372661f, 0.00029576f, 0.0026927115f));
        rescaleMap.put("PrevAccXF2IncreaseAvg", new RescaleParams(-6.09854e-06f, -8.77105e-05f, 5.687625e-05f));
        rescaleMap.put("PrevAccXF2IncreaseMin", new RescaleParams(-0.0005478855f, -0.0013093f, -0.000166795f));
        rescaleMap.put("PrevAccXF2IncreaseMax", new RescaleParams(0.0006893806f, 8.875e-05f, 0.00143059f));
        rescaleMap.put("PrevAccXF2IncreaseMinPos", new RescaleParams(0.6980911f, 0.255f, 0.87f));
        rescaleMap.put("PrevAccXF2IncreaseMaxPos", new RescaleParams(0.15549892f, 0.01f, 0.995f));
        rescaleMap.put("NextAccXF2IncreaseDiff", new RescaleParams(0.0012986116f, 0.000310105f, 0.0026927115f));
        rescaleMap.put("NextAccXF2IncreaseAvg", new RescaleParams(-2.3066793e-06f, -4.385075e-05f, 6.1831e-05f));
        rescaleMap.put("NextAccXF2IncreaseMin", new RescaleParams(-0.0005652741f, -0.0013093f, -0.00016285f));
        rescaleMap.put("NextAccXF2IncreaseMax", new RescaleParams(0.0007333376f, 0.0001129f, 0.00146215f));
        rescaleMap.put("NextAccXF2IncreaseMinPos", new RescaleParams(0.69468004f, 0.255f, 0.87f));
        rescaleMap.put("NextAccXF2IncreaseMaxPos", new RescaleParams(0.15043384f, 0.01f, 0.985f));
        rescaleMap.put("AccYF2IncreaseDiff", new RescaleParams(0.003021818f, 0.00196745f, 0.00450655f));
        rescaleMap.put("AccYF2IncreaseAvg", new RescaleParams(-2.901242e-06f, -8.36255e-05f, 5.50255e-05f));
        rescaleMap.put("AccYF2IncreaseMin", new RescaleParams(-0.001320833f, -0.00197205f, -0.00083365f));
        rescaleMap.put("AccYF2IncreaseMax", new RescaleParams(0.0017009848f, 0.001015f, 0.00254165f));
        rescaleMap.put("AccYF2IncreaseMinPos", new RescaleParams(0.5481562f, 0.47f, 0.705f));
        rescaleMap.put("AccYF2IncreaseMaxPos", new RescaleParams(0.15978308f, 0.1f, 0.23f));
        rescaleMap.put("PrevAccYF2IncreaseDiff", new RescaleParams(0.0029442885f, 0.00139315f, 0.00450655f));
        rescaleMap.put("PrevAccYF2IncreaseAvg", new RescaleParams(-6.4917235e-06f, -0.0001611739f, 4.885375e-05f));
        rescaleMap.put("PrevAccYF2IncreaseMin", new RescaleParams(-0.001286603f, -0.00197205f, -0.0006178f));
        rescaleMap.put("PrevAccYF2IncreaseMax", new RescaleParams(0.0016576855f, 0.0007384f, 0.00254165f));
        rescaleMap.put("PrevAccYF2IncreaseMinPos", new RescaleParams(0.54793924f, 0.455f, 0.705f));
        rescaleMap.put("PrevAccYF2IncreaseMaxPos", new RescaleParams(0.15885575f, 0.08f, 0.995f));
        rescaleMap.put("NextAccYF2IncreaseDiff", new RescaleParams(0.0030293565f, 0.001457f, 0.00450655f));
        rescaleMap.put("NextAccYF2IncreaseAvg", new RescaleParams(-2.056301e-06f, -6.376975e-05f, 5.50255e-05f));
        rescaleMap.put("NextAccYF2IncreaseMin", new RescaleParams(-0.0013257188f, -0.00198638f, -0.00077155f));
        rescaleMap.put("NextAccYF2IncreaseMax", new RescaleParams(0.0017036377f, 0.0006411f, 0.00254165f));
        rescaleMap.put("NextAccYF2IncreaseMinPos", new RescaleParams(0.5471963f, 0.425f, 0.705f));
        rescaleMap.put("NextAccYF2IncreaseMaxPos", new RescaleParams(0.16005965f, 0.1f, 0.23f));
        rescaleMap.put("AccZF2IncreaseDiff", new RescaleParams(0.0013649891f, 0.00080015f, 0.00221785f));
        rescaleMap.put("AccZF2IncreaseAvg", new RescaleParams(-2.0911534e-06f, -9.77665e-05f, 0.000100692f));
        rescaleMap.put("AccZF2IncreaseMin", new RescaleParams(-0.0007085335f, -0.00116375f, -0.0002991f));
        rescaleMap.put("AccZF2IncreaseMax", new RescaleParams(0.0006564555f, 0.0003191f, 0.00140545f));
        rescaleMap.put("AccZF2IncreaseMinPos", new RescaleParams(0.43594903f, 0.035f, 0.995f));
        rescaleMap.put("AccZF2IncreaseMaxPos", new RescaleParams(0.7873156f, 0.005f, 0.99f));
        rescaleMap.put("PrevAccZF2IncreaseDiff", new RescaleParams(0.0013517718f, 0.00077945f, 0.00248105f));
        rescaleMap.put("PrevAccZF2IncreaseAvg", new RescaleParams(-1.9537435e-06f, -0.00011750725f, 0.000100692f));
        rescaleMap.put("PrevAccZF2IncreaseMin", new RescaleParams(-0.0006940487f, -0.00118385f, -0.0002991f));
        rescaleMap.put("PrevAccZF2IncreaseMax", new RescaleParams(0.0006577231f, 0.0003191f, 0.00140545f));
        rescaleMap.put("PrevAccZF2IncreaseMinPos", new RescaleParams(0.42492408f, 0.02f, 0.985f));
        rescaleMap.put("PrevAccZF2IncreaseMaxPos", new RescaleParams(0.78497833f, 0.005f, 0.99f));
        rescaleMap.put("NextAccZF2IncreaseDiff", new RescaleParams(0.0013788404f, 0.0005464f, 0.00221785f));
        rescaleMap.put("NextAccZF2IncreaseAvg", new RescaleParams(-1.382917e-06f, -9.77665e-05f, 0.000100692f));
        rescaleMap.put("NextAccZF2IncreaseMin", new RescaleParams(-0.0007152707f, -0.00116375f, -0.0003275f));
        rescaleMap.put("NextAccZF2IncreaseMax", new RescaleParams(0.0006635697f, 0.00020745f, 0.00140545f));
        rescaleMap.put("NextAccZF2IncreaseMinPos", new RescaleParams(0.4352386f, 0.035f, 0.995f));
        rescaleMap.put("NextAccZF2IncreaseMaxPos", new RescaleParams(0.7877549f, 0.005f, 0.99f));
        rescaleMap.put("AvXF2IncreaseDiff", new RescaleParams(0.098048426f, 0.0751432f, 0.12726845f));
        rescaleMap.put("AvXF2IncreaseAvg", new RescaleParams(0.00030086783f, -0.001160521f, 0.001802475f));
        rescaleMap.put("AvXF2IncreaseMin", new RescaleParams(-0.05578461f, -0.069294f, -0.0411295f));
        rescaleMap.put("AvXF2IncreaseMax", new RescaleParams(0.042263817f, 0.0299962f, 0.05967445f));
        rescaleMap.put("AvXF2IncreaseMinPos", new RescaleParams(0.17508677f, 0.005f, 0.995f));
        rescaleMap.put("AvXF2IncreaseMaxPos", new RescaleParams(0.47227225f, 0.36f, 0.57f));
        rescaleMap.put("PrevAvXF2IncreaseDiff", new RescaleParams(0.09671212f, 0.0703705f, 0.12726845f));
        rescaleMap.put("PrevAvXF2IncreaseAvg", new RescaleParams(0.0002945196f, -0.001160521f, 0.001802475f));
        rescaleMap.put("PrevAvXF2IncreaseMin", new RescaleParams(-0.05504521f, -0.069294f, -0.039944f));
        rescaleMap.put("PrevAvXF2IncreaseMax", new RescaleParams(0.04166691f, 0.0262615f, 0.05967445f));
        rescaleMap.put("PrevAvXF2IncreaseMinPos", new RescaleParams(0.25186008f, 0.005f, 0.995f));
        rescaleMap.put("PrevAvXF2IncreaseMaxPos", new RescaleParams(0.4777549f, 0.36f, 0.59f));
        rescaleMap.put("NextAvXF2IncreaseDiff", new RescaleParams(0.098189086f, 0.0756025f, 0.1254665f));
        rescaleMap.put("NextAvXF2IncreaseAvg", new RescaleParams(0.00029600746f, -0.001160521f, 0.001802475f));
        rescaleMap.put("NextAvXF2IncreaseMin", new RescaleParams(-0.055944826f, -0.069294f, -0.0451825f));
        rescaleMap.put("NextAvXF2IncreaseMax", new RescaleParams(0.042244263f, 0.03042f, 0.05853535f));
        rescaleMap.put("NextAvXF2IncreaseMinPos", new RescaleParams(0.1559924f, 0.005f, 0.995f));
        rescaleMap.put("NextAvXF2IncreaseMaxPos", new RescaleParams(0.46986443f, 0.36f, 0.57f));
        rescaleMap.put("AvYF2IncreaseDiff", new RescaleParams(0.023102313f, 0.0075065f, 0.05723f));
        rescaleMap.put("AvYF2IncreaseAvg", new RescaleParams(-6.4902146e-05f, -0.0020544825f, 0.001257425f));
        rescaleMap.put("AvYF2IncreaseMin", new RescaleParams(-0.011206863f, -0.027783f, -0.0017125f));
        rescaleMap.put("AvYF2IncreaseMax", new RescaleParams(0.011895451f, 0.003322f, 0.029447f));
        rescaleMap.put("AvYF2IncreaseMinPos", new RescaleParams(0.43982103f, 0.005f, 0.985f));
        rescaleMap.put("AvYF2IncreaseMaxPos", new RescaleParams(0.19639371f, 0.005f, 0.995f));
        rescaleMap.put("PrevAvYF2IncreaseDiff", new RescaleParams(0.022521565f, 0.0075065f, 0.05723f));
        rescaleMap.put("PrevAvYF2IncreaseAvg", new RescaleParams(-7.239126e-05f, -0.0020544825f, 0.001257425f));
        rescaleMap.put("PrevAvYF2IncreaseMin", new RescaleParams(-0.010894244f, -0.027783f, -0.0017125f));
        rescaleMap.put("PrevAvYF2IncreaseMax", new RescaleParams(0.011627322f, 0.003322f, 0.029447f));
        rescaleMap.put("PrevAvYF2IncreaseMinPos", new RescaleParams(0.4374783f, 0.005f, 0.985f));
        rescaleMap.put("PrevAvYF2IncreaseMaxPos", new RescaleParams(0.21362256f, 0.005f, 0.995f));
        rescaleMap.put("NextAvYF2IncreaseDiff", new RescaleParams(0.023261413f, 0.006361f, 0.05723f));
        rescaleMap.put("NextAvYF2IncreaseAvg", new RescaleParams(-5.211876e-05f, -0.001053745f, 0.001257425f));
        rescaleMap.put("NextAvYF2IncreaseMin", new RescaleParams(-0.011253378f, -0.027783f, -0.0017125f));
        rescaleMap.put("NextAvYF2IncreaseMax", new RescaleParams(0.012008034f, 0.0024115f, 0.029447f));
        rescaleMap.put("NextAvYF2IncreaseMinPos", new RescaleParams(0.44095987f, 0.005f, 0.985f));
        rescaleMap.put("NextAvYF2IncreaseMaxPos", new RescaleParams(0.18619849f, 0.005f, 0.995f));
        rescaleMap.put("AvZF2IncreaseDiff", new RescaleParams(0.012232849f, 0.00163539f, 0.02618705f));
        rescaleMap.put("AvZF2IncreaseAvg", new RescaleParams(3.4166336e-05f, -0.00120498f, 0.0013135225f));
        rescaleMap.put("AvZF2IncreaseMin", new RescaleParams(-0.0056666867f, -0.013371f, -0.00066535f));
        rescaleMap.put("AvZF2IncreaseMax", new RescaleParams(0.0065661627f, 0.00015455f, 0.01286005f));
        rescaleMap.put("AvZF2IncreaseMinPos", new RescaleParams(0.24002711f, 0.005f, 0.995f));
        rescaleMap.put("AvZF2IncreaseMaxPos", new RescaleParams(0.6772397f, 0.005f, 0.995f));
        rescaleMap.put("PrevAvZF2IncreaseDiff", new RescaleParams(0.011823783f, 0.00163539f, 0.02618705f));
        rescaleMap.put("PrevAvZF2IncreaseAvg", new RescaleParams(5.161117e-05f, -0.00120498f, 0.0013135225f));
        rescaleMap.put("PrevAvZF2IncreaseMin", new RescaleParams(-0.005420979f, -0.013371f, -0.00041055f));
        rescaleMap.put("PrevAvZF2IncreaseMax", new RescaleParams(0.0064028036f, 0.00015455f, 0.01286005f));
        rescaleMap.put("PrevAvZF2IncreaseMinPos", new RescaleParams(0.2537961f, 0.005f, 0.995f));
        rescaleMap.put("PrevAvZF2IncreaseMaxPos", new RescaleParams(0.6768818f, 0.005f, 0.995f));
        rescaleMap.put("NextAvZF2IncreaseDiff", new RescaleParams(0.012423388f, 0.00163539f, 0.02618705f));
        rescaleMap.put("NextAvZF2IncreaseAvg", new RescaleParams(2.0738531e-05f, -0.00120498f, 0.00140793f));
        rescaleMap.put("NextAvZF2IncreaseMin", new RescaleParams(-0.0057992553f, -0.013371f, -0.00066535f));
        rescaleMap.put("NextAvZF2IncreaseMax", new RescaleParams(0.006624132f, 0.00016364f, 0.01286005f));
        rescaleMap.put("NextAvZF2IncreaseMinPos", new RescaleParams(0.23707701f, 0.005f, 0.995f));
        rescaleMap.put("NextAvZF2IncreaseMaxPos", new RescaleParams(0.6734599f, 0.005f, 0.995f));
        rescaleMap.put("RollF2IncreaseDiff", new RescaleParams(0.0054104975f, 0.0028715f, 0.01047455f));
        rescaleMap.put("RollF2IncreaseAvg", new RescaleParams(1.3303657e-05f, -0.0003736025f, 0.000534321f));
        rescaleMap.put("RollF2IncreaseMin", new RescaleParams(-0.0024239284f, -0.00564665f, -0.0012143f));
        rescaleMap.put("RollF2IncreaseMax", new RescaleParams(0.0029865692f, 0.00106f, 0.0053525f));
        rescaleMap.put("RollF2IncreaseMinPos", new RescaleParams(0.6022885f, 0.005f, 0.995f));
        rescaleMap.put("RollF2IncreaseMaxPos", new RescaleParams(0.32626355f, 0.255f, 0.65f));
        rescaleMap.put("PrevRollF2IncreaseDiff", new RescaleParams(0.005296483f, 0.0026035f, 0.01047455f));
        rescaleMap.put("PrevRollF2IncreaseAvg", new RescaleParams(2.0096959e-05f, -0.0004383155f, 0.000534321f));
        rescaleMap.put("PrevRollF2IncreaseMin", new RescaleParams(-0.0023935626f, -0.00564665f, -0.001188f));
        rescaleMap.put("PrevRollF2IncreaseMax", new RescaleParams(0.0029029204f, 0.00106f, 0.0053525f));
        rescaleMap.put("PrevRollF2IncreaseMinPos", new RescaleParams(0.6079338f, 0.005f, 0.995f));
        rescaleMap.put("PrevRollF2IncreaseMaxPos", new RescaleParams(0.32715836f, 0.24f, 0.705f));
        rescaleMap.put("NextRollF2IncreaseDiff", new RescaleParams(0.0054513235f, 0.0026035f, 0.01047455f));
        rescaleMap.put("NextRollF2IncreaseAvg", new RescaleParams(1.706991e-05f, -0.0003736025f, 0.000534321f));
        rescaleMap.put("NextRollF2IncreaseMin", new RescaleParams(-0.0024354463f, -0.00564665f, -0.0012143f));
        rescaleMap.put("NextRollF2IncreaseMax", new RescaleParams(0.003015877f, 0.00106f, 0.00536f));
        rescaleMap.put("NextRollF2IncreaseMinPos", new RescaleParams(0.57609546f, 0.005f, 0.995f));
        rescaleMap.put("NextRollF2IncreaseMaxPos", new RescaleParams(0.32840022f, 0.255f, 0.69f));
        rescaleMap.put("PitchF2IncreaseDiff", new RescaleParams(0.0029663446f, 0.0005802f, 0.009237f));
        rescaleMap.put("PitchF2IncreaseAvg", new RescaleParams(-3.7240734e-06f, -0.00028763f, 0.00033764125f));
        rescaleMap.put("PitchF2IncreaseMin", new RescaleParams(-0.0014660655f, -0.004823f, -0.00015355f));
        rescaleMap.put("PitchF2IncreaseMax", new RescaleParams(0.0015002791f, 0.00029455f, 0.004414f));
        rescaleMap.put("PitchF2IncreaseMinPos", new RescaleParams(0.37642625f, 0.08f, 0.995f));
        rescaleMap.put("PitchF2IncreaseMaxPos", new RescaleParams(0.78572124f, 0.005f, 0.995f));
        rescaleMap.put("PrevPitchF2IncreaseDiff", new RescaleParams(0.0029382752f, 0.0005802f, 0.009237f));
        rescaleMap.put("PrevPitchF2IncreaseAvg", new RescaleParams(-8.506978e-06f, -0.000341535f, 0.00033764125f));
        rescaleMap.put("PrevPitchF2IncreaseMin", new RescaleParams(-0.0014532187f, -0.004823f, -0.00015355f));
        rescaleMap.put("PrevPitchF2IncreaseMax", new RescaleParams(0.0014850566f, 0.0002715f, 0.004414f));
        rescaleMap.put("PrevPitchF2IncreaseMinPos", new RescaleParams(0.37975597f, 0.08f, 0.995f));
        rescaleMap.put("PrevPitchF2IncreaseMaxPos", new RescaleParams(0.7727549f, 0.005f, 0.995f));
        rescaleMap.put("NextPitchF2IncreaseDiff", new RescaleParams(0.0030046087f, 0.00063535f, 0.009237f));
        rescaleMap.put("NextPitchF2IncreaseAvg", new RescaleParams(-5.3090275e-06f, -0.00028763f, 0.00033764125f));
        rescaleMap.put("NextPitchF2IncreaseMin", new RescaleParams(-0.0014904556f, -0.004823f, -0.00015355f));
        rescaleMap.put("NextPitchF2IncreaseMax", new RescaleParams(0.0015141531f, 0.00047245f, 0.004414f));
        rescaleMap.put("NextPitchF2IncreaseMinPos", new RescaleParams(0.37767896f, 0.08f, 0.995f));
        rescaleMap.put("NextPitchF2IncreaseMaxPos", new RescaleParams(0.78527117f, 0.005f, 0.995f));
        // Example: avg 175, min 150, max 210. The span above is 35 and the span below is 25, so
        // 210 maps to 1 and 150 maps to -25 / 35 = -0.714; a height of 175 maps to 0.
        rescaleMap.put("PersonHeight", new RescaleParams(175.0f, 150.0f, 210.0f));
        rescaleMap.put("PersonWeight", new RescaleParams(70.0f, 50.0f, 120.0f));
        // Example: avg 30, min 20, max 60 gives mappedMin -10 / 30 = -0.333 and mappedMax 1. An
        // age of 45 maps to -0.333 + 25 * 1.333 / 40 = 0.5, and an age of 70 is clamped to 1.
        rescaleMap.put("PersonAge", new RescaleParams(30.0f, 20.0f, 60.0f));
        // avg 0 with bounds -1 and 1 is symmetric, so scale is 1 and the mapping is the identity
        // on [-1, 1]. Values outside that range are clamped.
        rescaleMap.put("PersonSex", new RescaleParams(0.0f, -1.0f, 1.0f));
        rescaleMap.put("PersonFoot", new RescaleParams(41.0f, 38.0f, 46.0f));
        rescaleMap.put("PrevTimeMs", new RescaleParams(821.1855f, 676f, 930f));
        rescaleMap.put("NextTimeMs", new RescaleParams(827.3265f, 676f, 935f));
        // Symmetric around 0, so this is a plain linear map: 250 becomes 0.5, -500 becomes -1, and
        // 900 is clamped to 1.
        rescaleMap.put("TimeMsChange", new RescaleParams(0.0f, -500f, 500f));
    }

    /**
     * Returns the index of the largest value (argmax), for example for class-style output rows.
     * Ties keep the first index because the comparison is strict: [0.1, 0.7, 0.7] gives 1.
     */
    protected int findMaxOutputIndex(float[] output){
        int currMax = -1;
        // Starting sentinel. An empty array, or one where every value is at most -1000, leaves
        // currMax at -1, so callers must treat -1 as "no index".
        float currMaxVal = -1000.0f;

        for(int i = 0; i< output.length; i++){
            if(output[i] > currMaxVal){
                currMaxVal = output[i];
                currMax = i;
            }
        }

        return currMax;
    }

    /**
     * Runs the model directly on an input the caller has already built and scaled, as a single
     * row. It skips the step window, rescaling and logging, and does not update the output or
     * result fields.
     */
    public FenlenorAiModelResult testModelRun(float[][] input){
        // Allocates one output row of outputSize values for a batch of one; makeResult gets only
        // that row.
        float[][] output = new float[1][outputSize];
        tfModel.run(input, output);

        return makeResult(output[0]);
    }

    /**
     * Feeds one step into the window. Invalid steps, or a missing model, give an empty result and
     * leave the window untouched. The first two valid steps only fill the window and return empty
     * results; the third completes it. From the third on, each step (shifting the window by one
     * after the third) triggers one inference on the step before it, which is the middle of the
     * window. The result therefore always lags one step behind the newest input.
     */
    public FenlenorAiModelResult run(FenlenorStep newStep){
        // Logs the validity flag before any other check, so every call, including rejected ones,
        // leaves a debug line.
        Log.d("FENLENOR", "step is valid: " + newStep.isValid());
        // A missing model or an invalid step falls through to the final else. The window is
        // neither reset nor advanced, so the next valid step sits next to the steps that came
        // before the rejected one.
        if(tfModel != null && newStep.isValid()) {
            if(previousStep == null){
                // The window stores resampled copies, not the incoming objects, so makeInput
                // always reads features from resampled steps.
                previousStep = newStep.resample();
                return new FenlenorAiModelResult();
            }

            if(currentStep == null){
                currentStep = newStep.resample();
                return new FenlenorAiModelResult();
            }

            // The third valid step fills the last slot; from the fourth on, the else branch shifts
            // the window. The order of the three assignments matters: current must move into
            // previous before next overwrites current, or one step would be lost.
            if(nextStep == null){
                nextStep = newStep.resample();
            } else {
                previousStep = currentStep;
                currentStep = nextStep;
                nextStep = newStep.resample();
            }

            // One batch row of 66 features. makeInput takes the window in the fixed order
            // previous, current, next.
            float[][] input = new float[][]{
                    makeInput(previousStep, currentStep, nextStep)
            };
            // A fresh buffer per inference, so earlier output arrays are never overwritten by
            // later runs.
            output = new float[1][outputSize];

            // Fills output[0] in place. Only after this does makeResult see the model's values for
            // the current, middle step.
            tfModel.run(input, output);


            Log.d("TFLITE", "INPUT StepTimeMs: " + currentStep.getStepTimeMs());
            Log.d("TFLITE", "INPUT:" + 1 + ", " + Arrays.toString(input[0]));
            Log.d("TFLITE", "OUT:" + output.length + ", " + Arrays.toString(output[0]));


            // Stores and returns the same new result object, so the result field always holds the
            // value of the most recent successful inference.
            result = makeResult(output[0]);
            return result;

        } else {
            return new FenlenorAiModelResult();
        }
    }

    // previous step, current step with its increase features, next step
    float[] makeInput(FenlenorStep previousStep, FenlenorStep step, FenlenorStep nextStep){
        // Fixed 66-value layout that must match the model's input order: 16 features of the
        // previous step, 16 of the current step, 18 increase features of the current step, then 16
        // of the next step. Every value goes through rescale with [-1, 1] cropping, and each key
        // used here exists in rescaleMap.
        return new float[]{
                rescale("TimeMs", previousStep.getStepTimeMs()),
                rescale("AccYF2Min", previousStep.getParamMin("AccYF2")),
                rescale("AccYF2Max", previousStep.getParamMax("AccYF2")),
                rescale("AccYF2Diff", previousStep.getParamDiff("AccYF2")),
                rescale("AccYF2Avg", previousStep.getParamAvg("AccYF2")),
                rescale("AccYF2MinPos", previousStep.getParamMinPos("AccYF2")),
                rescale("AccYF2MaxPos", previousStep.getParamMaxPos("AccYF2")),
                rescale("AccZF2Min", previousStep.getParamMin("AccZF2")),
                rescale("AccZF2Max", previousStep.getParamMax("AccZF2")),
                rescale("AccZF2Diff", previousStep.getParamDiff("AccZF2")),
                rescale("AccZF2Avg", previousStep.getParamAvg("AccZF2")),
                rescale("AccZF2MinPos", previousStep.getParamMinPos("AccZF2")),
                rescale("AccZF2MaxPos", previousStep.getParamMaxPos("AccZF2")),
                rescale("PitchF2Min", previousStep.getParamMin("PitchF2")),
                rescale("PitchF2Max", previousStep.getParamMax("PitchF2")),
                rescale("AvXF2MaxPos", previousStep.getParamMaxPos("AvXF2")),

                rescale("TimeMs", step.getStepTimeMs()),
                rescale("AccYF2Min", step.getParamMin("AccYF2")),
                rescale("AccYF2Max", step.getParamMax("AccYF2")),
                rescale("AccYF2Diff", step.getParamDiff("AccYF2")),
                rescale("AccYF2Avg", step.getParamAvg("AccYF2")),
                rescale("AccYF2MinPos", step.getParamMinPos("AccYF2")),
                rescale("AccYF2MaxPos", step.getParamMaxPos("AccYF2")),
                rescale("AccZF2Min", step.getParamMin("AccZF2")),
                rescale("AccZF2Max", step.getParamMax("AccZF2")),
                rescale("AccZF2Diff", step.getParamDiff("AccZF2")),
                rescale("AccZF2Avg", step.getParamAvg("AccZF2")),
                rescale("AccZF2MinPos", step.getParamMinPos("AccZF2")),
                rescale("AccZF2MaxPos", step.getParamMaxPos("AccZF2")),
                rescale("PitchF2Min", step.getParamMin("PitchF2")),
                rescale("PitchF2Max", step.getParamMax("PitchF2")),
                rescale("AvXF2MaxPos", step.getParamMaxPos("AvXF2")),

                rescale("AccYF2IncreaseMin", step.getParamMin("AccYF2Increase")),
                rescale("AccYF2IncreaseMax", step.getParamMax("AccYF2Increase")),
                rescale("AccYF2IncreaseDiff", step.getParamDiff("AccYF2Increase")),
                rescale("AccYF2IncreaseAvg", step.getParamAvg("AccYF2Increase")),
                rescale("AccYF2IncreaseMinPos", step.getParamMinPos("AccYF2Increase")),
                rescale("AccYF2IncreaseMaxPos", step.getParamMaxPos("AccYF2Increase")),
                rescale("AccZF2IncreaseMin", step.getParamMin("AccZF2Increase")),
                rescale("AccZF2IncreaseMax", step.getParamMax("AccZF2Increase")),
                rescale("AccZF2IncreaseDiff", step.getParamDiff("AccZF2Increase")),
                rescale("AccZF2IncreaseAvg", step.getParamAvg("AccZF2Increase")),
                rescale("AccZF2IncreaseMinPos", step.getParamMinPos("AccZF2Increase")),
                rescale("AccZF2IncreaseMaxPos", step.getParamMaxPos("AccZF2Increase")),
                rescale("AvXF2IncreaseMin", step.getParamMin("AvXF2Increase")),
                rescale("AvXF2IncreaseMax", step.getParamMax("AvXF2Increase")),
                rescale("AvXF2IncreaseDiff", step.getParamDiff("AvXF2Increase")),
                rescale("AvXF2IncreaseAvg", step.getParamAvg("AvXF2Increase")),
                rescale("AvXF2IncreaseMinPos", step.getParamMinPos("AvXF2Increase")),
                rescale("AvXF2IncreaseMaxPos", step.getParamMaxPos("AvXF2Increase")),

                rescale("TimeMs", nextStep.getStepTimeMs()),
                rescale("AccYF2Min", nextStep.getParamMin("AccYF2")),
                rescale("AccYF2Max", nextStep.getParamMax("AccYF2")),
                rescale("AccYF2Diff", nextStep.getParamDiff("AccYF2")),
                rescale("AccYF2Avg", nextStep.getParamAvg("AccYF2")),
                rescale("AccYF2MinPos", nextStep.getParamMinPos("AccYF2")),
                rescale("AccYF2MaxPos", nextStep.getParamMaxPos("AccYF2")),
                rescale("AccZF2Min", nextStep.getParamMin("AccZF2")),
                rescale("AccZF2Max", nextStep.getParamMax("AccZF2")),
                rescale("AccZF2Diff", nextStep.getParamDiff("AccZF2")),
                rescale("AccZF2Avg", nextStep.getParamAvg("AccZF2")),
                rescale("AccZF2MinPos", nextStep.getParamMinPos("AccZF2")),
                rescale("AccZF2MaxPos", nextStep.getParamMaxPos("AccZF2")),
                rescale("PitchF2Min", nextStep.getParamMin("PitchF2")),
                rescale("PitchF2Max", nextStep.getParamMax("PitchF2")),
                rescale("AvXF2MaxPos", nextStep.getParamMaxPos("AvXF2"))
        };
    }

    /**
     * Converts one raw output row of length outputSize into a result. Both run and testModelRun
     * pass it output[0], so implementations must not keep the array expecting it to be reused.
     */
    abstract FenlenorAiModelResult makeResult(float[] output);

}
