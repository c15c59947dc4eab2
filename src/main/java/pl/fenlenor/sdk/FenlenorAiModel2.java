/*
 * Builds a step result from a model with one output neuron. Its 0..1 value is mapped to a step
 * length from 130 to 260 cm, which is 150..240 widened by the 20 cm margin, the same span
 * FenlenorAiCorrectionModel uses. Step time and cadence are then filled in from the current step,
 * and the result passes through correctResult.
 */
package pl.fenlenor.sdk;

import android.content.Context;

public class FenlenorAiModel2 extends FenlenorAiModel {
    int OUTPUT_RESCALE_MARGIN = 20;
    public FenlenorAiModel2(Context context, int modelId, FenlenorLab lab) {
        super(context, modelId, lab);
        aiCorrectionModel = new FenlenorAiCorrectionModel(context, R.raw.model2correction);
        outputSize = 1;
        minStepLength = 150;
        maxStepLength = 240;
    }
    FenlenorAiModelResult makeResult(float output[]) {
        FenlenorAiModelResult result = new FenlenorAiModelResult();
        // one neuron, output from 0 to 1, convert to length in range minStepLength to maxStepLength (extended by margin)
        float stepLength = (int)FenlenorMarkerScoreCalculator.rescale(output[0], 0.0, 1.0, minStepLength - OUTPUT_RESCALE_MARGIN, maxStepLength + OUTPUT_RESCALE_MARGIN, false);
        // set step length
        result.setStepLength((int)stepLength)
                .setStepTime(currentStep != null ? (int)currentStep.getStepTimeMs() : 0)
                .setCadence(currentStep != null ? (int)currentStep.getCadence() : 0);
        return correctResult(result);
    }
}
