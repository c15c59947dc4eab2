/*
 * Reuses the class-index mapping from FenlenorAiModel1 with 80 classes over 150..230 cm, which is
 * still 1 cm per class.
 */
package pl.fenlenor.sdk;

import android.content.Context;

public class FenlenorAiModel3 extends FenlenorAiModel1 {
    public FenlenorAiModel3(Context context, int modelId, FenlenorLab lab) {
        super(context, modelId, lab);
        outputSize = 80;
        minStepLength = 150;
        maxStepLength = 230;
    }
}
