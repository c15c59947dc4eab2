/*
 * Turns the output of a 90-class step length classifier into a step result. The strongest class
 * index picks a length in 1 cm steps starting at 150 cm. Step time and cadence come from the
 * current step, and the result then goes through correctResult.
 */
package pl.fenlenor.sdk;

import android.content.Context;

public class FenlenorAiModel1 extends FenlenorAiModel {
    public FenlenorAiModel1(Context context, int modelId, FenlenorLab lab) {
        super(context, modelId, lab);
        // These run after super(), so they replace anything the base constructor assigned.
        aiCorrectionModel = new FenlenorAiCorrectionModel(context, R.raw.model1correction);
        outputSize = 90;
        minStepLength = 150;
        maxStepLength = 240;
    }
    public int getMinStepLength() {
        return minStepLength;
    }
    public int getMaxStepLength() {
        return maxStepLength;
    }
    FenlenorAiModelResult makeResult(float output[]) {
        FenlenorAiModelResult result = new FenlenorAiModelResult();
        int index = findMaxOutputIndex(output);
        // Index 45 gives 150 + 45*90/90 = 195 cm. A negative index leaves the length at its
        // default of -1.
        if(index >= 0)
            result.setStepLength(minStepLength + index*(maxStepLength-minStepLength)/outputSize);
        result
                .setStepTime(currentStep != null ? (int)currentStep.getStepTimeMs() : 0)
                .setCadence(currentStep != null ? (int)currentStep.getCadence() : 0);
        return correctResult(result);
    }
}
