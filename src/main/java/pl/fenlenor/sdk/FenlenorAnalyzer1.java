/*
 * Estimates step length, speed and foot roll for each step by running two step length models per
 * foot and merging their answers. run copies the person's age, height and weight from lab into all
 * four models and accepts only steps lasting between 500 and 1200 ms. It averages the positive
 * model estimates and lets model 2 replace or void that average when model 2 falls outside model
 * 1's range. Speed and pronation/supination levels are derived from the result. The foot result is
 * then added to that foot's totals in lastResult, stopwatch sums included only while the stopwatch
 * runs, and a copy is returned.
 */
package pl.fenlenor.sdk;

import android.content.Context;

public class FenlenorAnalyzer1 extends FenlenorAnalyzer {
    /**
     * Each foot has its own instances, so the running step length sums of the two feet stay apart
     * even though both load the same model resources.
     */
    protected FenlenorAiModel1 aiModel1Left;
    protected FenlenorAiModel2 aiModel2Left;
    protected FenlenorAiModel1 aiModel1Right;
    protected FenlenorAiModel2 aiModel2Right;

    FenlenorAnalyzer1(Context context, FenlenorLab lab) {
        super(context, lab);
        aiModel1Left = new FenlenorAiModel1(context, R.raw.model1, lab);
        aiModel2Left = new FenlenorAiModel2(context, R.raw.model2, lab);
        aiModel1Right = new FenlenorAiModel1(context, R.raw.model1, lab);
        aiModel2Right = new FenlenorAiModel2(context, R.raw.model2, lab);
    }

    /**
     * This also zeroes each model's step length sum, so the M1/M2 distances restart together with
     * the stopwatch.
     */
    public void clearStopWatch() {
        super.clearStopWatch();
        aiModel1Left.clearStepLengthSum();
        aiModel2Left.clearStepLengthSum();
        aiModel1Right.clearStepLengthSum();
        aiModel2Right.clearStepLengthSum();
    }

    private void calcPronationAndSupination(FenlenorAnalyzerResultFoot resultFoot)
    {
        // The same formula is applied to three angle sets: this step alone, the foot's partial
        // average and its all-steps average.
        double level = calcPronationAndSupinationValue(resultFoot.getAngleMin(), resultFoot.getAngleAvg(), resultFoot.getAngleFirst());
        double levelAvgPart = calcPronationAndSupinationValue(resultFoot.getAngleMinAvgPart(), resultFoot.getAngleAvgAvgPart(), resultFoot.getAngleFirstAvgPart());
        double levelAvgAll = calcPronationAndSupinationValue(resultFoot.getAngleMinAvgAll(), resultFoot.getAngleAvgAvgAll(), resultFoot.getAngleFirstAvgAll());

        // set result
        resultFoot.pronationSupinationLevel = level;
        resultFoot.pronationSupinationLevelAvgPart = levelAvgPart;
        resultFoot.pronationSupinationLevelAvgAll = levelAvgAll;
    }

    public FenlenorAnalyzerResult run(FenlenorStep step) {
        // This stays empty when the time window rejects the step, yet it is still passed to the
        // foot totals below.
        FenlenorAnalyzerResultFoot results = new FenlenorAnalyzerResultFoot();

        FenlenorAiModelResult resultModel1 = null;
        FenlenorAiModelResult resultModel2 = null;

        // Person data is refreshed on every step, so changes made in lab take effect at once.
        aiModel1Left.setPersonAge(lab.getPersonAge());
        aiModel1Left.setPersonHeight(lab.getPersonHeight());
        aiModel1Left.setPersonWeight(lab.getPersonWeight());
        aiModel2Left.setPersonAge(lab.getPersonAge());
        aiModel2Left.setPersonHeight(lab.getPersonHeight());
        aiModel2Left.setPersonWeight(lab.getPersonWeight());
        aiModel1Right.setPersonAge(lab.getPersonAge());
        aiModel1Right.setPersonHeight(lab.getPersonHeight());
        aiModel1Right.setPersonWeight(lab.getPersonWeight());
        aiModel2Right.setPersonAge(lab.getPersonAge());
        aiModel2Right.setPersonHeight(lab.getPersonHeight());
        aiModel2Right.setPersonWeight(lab.getPersonWeight());

        // These stay "0" for rejected steps, so the log line still has values.
        String obliczoneM1 = "0", obliczoneM2 = "0", obliczoneAvg = "0";

        // Both bounds are exclusive: steps of exactly 500 ms or 1200 ms are skipped.
        if(step.getStepTimeMs() > 500 && step.getStepTimeMs() < 1200) {
            FenlenorAiModel1 aiModel1Used = step.isLeftFoot() ? aiModel1Left : aiModel1Right;
            FenlenorAiModel2 aiModel2Used = step.isLeftFoot() ? aiModel2Left : aiModel2Right;
            // run model1 and 2
            resultModel1 = aiModel1Used.run(step);
            resultModel2 = aiModel2Used.run(step);
            // Only positive lengths count; -1 or 0 marks a failed estimate.
            float validLengthSum = 0;
            int validCount = 0;
            // 1 JEŚLI MODEL 1 ZWRÓCIŁ POPRAWNY WYNIK (>0)
            if (resultModel1.getStepLength() > 0) {
                // zwiększ liczbę poprawnych kroków
                // dodaj długość modelu 1M do sumy
                validLengthSum += (float) resultModel1.getStepLength();
                validCount++;
                // zsumuj do sumy długości modelu 1M
                aiModel1Used.addStepLengthSum(resultModel1.getStepLength());
            }
            // 2 JEŚLI MODEL 2 ZWRÓCIŁ POPRAWNY WYNIK (>0)
            if (resultModel2.getStepLength() > 0) {
                validLengthSum += (float) resultModel2.getStepLength();
                validCount++;
                // zsumuj do sumy długości modelu 2M
                aiModel2Used.addStepLengthSum(resultModel2.getStepLength());
            }
            // 3 SPRAWDŹ CZY WYNIK JEST POPRAWNY
            boolean isValid = true;
            // oblicz średnią
            int len = -1;
            // Example: model 1 gives 190 and model 2 gives 200, so len = 195. If neither is
            // positive, len stays -1.
            if (validCount > 0)
                len = (int) (validLengthSum / (float) validCount);
            // jeśli wynik modelu_2 poza normą
            if (resultModel2.getStepLength() > 0 && (resultModel2.getStepLength() > aiModel1Used.getMaxStepLength() || resultModel2.getStepLength() < aiModel1Used.getMinStepLength())) {
                // sprawdź czy jest do przełknięcia
                if (resultModel2.getStepLength() > aiModel1Used.getMaxStepLength() + 100 || resultModel2.getStepLength() < 120)
                    len = -1;
                else
                    len = resultModel2.getStepLength();
            }
            if (len <= 0)
                isValid = false;
            // jeśli krok jest ok, policz czas, prędkość itd...
            double speed = -1.0f;
            if (isValid) {
                if (len > 0 && step.getStepTimeMs() > 0)
                    speed = ((double) len) / 100.0 / (step.getStepTimeMs() / 1000.0); // speed = stepLength [m] / stepTime [s]
            }
            obliczoneM1 = String.valueOf(resultModel1.getStepLength());
            obliczoneM2 = String.valueOf(resultModel2.getStepLength());
            obliczoneAvg = String.valueOf(len);
            // metryki pojedyńczego kroku
            results.setStepLength(len);
            results.setSpeed(speed);
            results.setStepTime(step.getStepTimeMs());
            results.setStepCadence(step.getCadence());
            // Roll angles are read from the step's RollF2 parameter.
            results.setAngleMin(step.getParamMin("RollF2"));
            results.setAngleMax(step.getParamMax("RollF2"));
            results.setAngleAvg(step.getParamAvg("RollF2"));
            results.setAngleFirst(step.getParamFirst("RollF2"));
            // Validity follows len, but a voided step still carries its time, cadence and angles.
            results.setIsValid(len > 0);
            // calculate pronation and supination
            calcPronationAndSupination(results);
        }
        // zapisz dane do wyników końcowych (w tym dodaj do sumy)
        if (step.isLeftFoot()) {
            // Totals are updated before logging, so the logged distances already include this
            // step.
            lastResult.updateResultLeft(results, isStopwatchRunning);
            log("Krok (m1/m2/avg): " + obliczoneM1 + "/" + obliczoneM2 + "/" + obliczoneAvg + "cm Dystans (ok/error/sum): " +
                    String.format("%.1f", lastResult.getResultLeft().getTotalValidLength() / 100.0) + "m/" +
                    String.format("%.1f", lastResult.getResultLeft().getTotalInvalidLength() / 100.0) + "m/" +
                    String.format("%.0f", lastResult.getResultLeft().getTotalLength()) + "cm");
            log("Kąt: " + String.format("(first/min/max/avg): %.0f", lastResult.getResultLeft().getAngleFirst()) + "/" +
                    String.format("%.0f", lastResult.getResultLeft().getAngleMin()) + "/" +
                    String.format("%.0f", lastResult.getResultLeft().getAngleMax()) + "/" +
                    String.format("%.0f", lastResult.getResultLeft().getAngleAvg()));
            log("pronacja(+)/supinacja(-) (jeden krok): " + String.format(": %+.2f", lastResult.getResultLeft().getPronationSupinationLevel()));
            log("pronacja(+)/supinacja(-) (kilka kroków): " + String.format(": %+.2f", lastResult.getResultLeft().getPronationSupinationLevelAvgPart()));
            log("pronacja(+)/supinacja(-) (wszystkie kroki): " + String.format(": %+.2f", lastResult.getResultLeft().getPronationSupinationLevelAvgAll()));
            log("Dystans (m1/m2):" + String.format("%.1f", ((double)aiModel1Left.getStepLengthSum())/100.0) + "/"  + String.format("%.1f", ((double)aiModel2Left.getStepLengthSum())/100.0) + "m");
        } else {
            lastResult.updateResultRight(results, isStopwatchRunning);
            log("Krok (m1/m2/avg): " + obliczoneM1 + "/" + obliczoneM2 + "/" + obliczoneAvg + "cm Dystans (ok/error/sum): " +
                    String.format("%.1f", lastResult.getResultRight().getTotalValidLength() / 100.0) + "m/" +
                    String.format("%.1f", lastResult.getResultRight().getTotalInvalidLength() / 100.0) + "m/" +
                    String.format("%.0f", lastResult.getResultRight().getTotalLength()) + "cm");
            log("Kąt: " + String.format("(first/min/max/avg): %.0f", lastResult.getResultRight().getAngleFirst()) + "/" +
                    String.format("%.0f", lastResult.getResultRight().getAngleMin()) + "/" +
                    String.format("%.0f", lastResult.getResultRight().getAngleMax()) + "/" +
                    String.format("%.0f", lastResult.getResultRight().getAngleAvg()));
            log("pronacja(+)/supinacja(-) (jeden krok): " + String.format(": %+.2f", lastResult.getResultRight().getPronationSupinationLevel()));
            log("pronacja(+)/supinacja(-) (kilka kroków): " + String.format(": %+.2f", lastResult.getResultRight().getPronationSupinationLevelAvgPart()));
            log("pronacja(+)/supinacja(-) (wszystkie kroki): " + String.format(": %+.2f", lastResult.getResultRight().getPronationSupinationLevelAvgAll()));
            log("Dystans (m1/m2):" + String.format("%.1f", ((double)aiModel1Right.getStepLengthSum())/100.0) + "/"  + String.format("%.1f", ((double)aiModel2Right.getStepLengthSum())/100.0) + "m");
        }
        // Test info for both feet is refreshed on every step, whichever foot moved.
        lastResult.left.setTestInfo1("M1 dystans: " + String.format("%.1f m", ((double)aiModel1Left.getStepLengthSum())/100.0));
        lastResult.left.setTestInfo2("M2 dystans: " + String.format("%.1f m", ((double)aiModel2Left.getStepLengthSum())/100.0));
        lastResult.right.setTestInfo1("M1 dystans: " + String.format("%.1f m", ((double)aiModel1Right.getStepLengthSum())/100.0));
        lastResult.right.setTestInfo2("M2 dystans: " + String.format("%.1f m", ((double)aiModel2Right.getStepLengthSum())/100.0));
        String testInfo3Left = "", testInfo3Right = "";
        // Lists the models that have correction enabled, one per line.
        if(aiModel1Left.correctionEnabled)
            testInfo3Left += "M1 UŻYWA KOREKTY " + aiModel1Left.correctionModel + "\n";
        if(aiModel2Left.correctionEnabled)
            testInfo3Left += "M2 UŻYWA KOREKTY " + aiModel2Left.correctionModel + "\n";
        if(aiModel1Right.correctionEnabled)
            testInfo3Right += "M1 UŻYWA KOREKTY " + aiModel1Right.correctionModel + "\n";
        if(aiModel2Right.correctionEnabled)
            testInfo3Right += "M2 UŻYWA KOREKTY " + aiModel2Right.correctionModel + "\n";
        lastResult.left.setTestInfo3(testInfo3Left);
        lastResult.right.setTestInfo3(testInfo3Right);
        // A copy is returned, so callers cannot change the running totals.
        return getLastResult();
    }

    private double calcPronationAndSupinationValue(double angleMin, double angleAvg, double angleFirst) {
        // The minimum angle is compared with 8.5 and the average angle with 14.5; each deviation
        // is weighted by 0.05 and the two are averaged. Example: min 10.5 and avg 16.5 give
        // (0.1+0.1)/2 = 0.1. The logs read a positive value as pronation and a negative one as
        // supination.
        return ((angleMin - 8.5) * 0.05 + (angleAvg - 14.5) * 0.05) / 2.0;
    }
}
