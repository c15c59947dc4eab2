/*
 * Draws live samples from the FenlenorLab SDK on two line charts, one per sensor, and sends the
 * tab's control buttons to the hosting TabsActivity. onResume calls chartStart, which registers
 * sample callbacks that stamp each sample with a running x index and queue it in a per-chart
 * buffer. chartStart also builds both charts and schedules a background task whose runs each post
 * a redraw to the main thread. There refreshChart moves a buffer into the chart's 17 data sets and
 * trims them. onPause and onDestroyView call chartStop to cancel the task and drop the callbacks,
 * and onDestroy shuts the executor down.
 */
package pl.fenlenor.lab;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import pl.fenlenor.sdk.FenlenorLab;
import pl.fenlenor.sdk.FenlenorSampleCallback;
import pl.fenlenor.sdk.FenlenorSamples;
import pl.fenlenor.sdk.FenlenorSensor;

public class TabSensors extends Fragment {

    private View view;

    private LineChart chartLeft;

    private LineChart chartRight;

    /**
     * Static, so the value outlives this fragment. While it is false the posted refresh skips the
     * left chart, and the left buffer is not cleared, since it is cleared only after being drawn.
     */
    public static Boolean chartLeftRunning = true;

    public static Boolean chartRightRunning = true;

    /**
     * One thread only runs the timing ticks; all chart work is posted from it to the main thread.
     */
    private final ScheduledExecutorService chartScheduler = Executors.newScheduledThreadPool(1);

    /**
     * Sounds the short beep for each sample whose step score passes STEP_MIN_SCORE.
     */
    private final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

    /**
     * Set in chartStart, so chartStop needs chartStart to have run first. Cancelling a second
     * time, as onPause followed by onDestroyView does, has no further effect.
     */
    private ScheduledFuture<?> chartSchedulerHandle;


    /**
     * refreshChart trims each data set below this count and shows this many x units at once.
     */
    static final int MAX_CHART_ENTRIES = 200;

    /**
     * These are one-element arrays so the anonymous callbacks can increment them. They are static
     * and never reset here, so x keeps rising across chartStart calls and fragment instances.
     */
    static final Integer[] chartLeftX = new Integer[] { 0 };

    static final Integer[] chartRightX = new Integer[] { 0 };


    /**
     * Builds an empty set drawn as a thin plain line, with no circles and zero-size value text, on
     * the left axis unless the caller changes it.
     */
    private LineDataSet createSet(String name, int color) {
        LineDataSet set = new LineDataSet(null, name);
        set.setLineWidth(1f);
        set.setColor(color);
        set.setDrawCircleHole(false);
        set.setDrawCircles(false);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setHighLightColor(Color.rgb(190, 190, 190));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(0f);
        return set;
    }

    /**
     * Fixes the axes at -10..10 on the left for acceleration and -100..100 on the right for roll,
     * pitch, angular speed and step markers. Touch and auto-scaling are turned off so these ranges
     * hold, and refreshChart scales values to fit them.
     */
    private void initChart(LineChart chart, String deviceLabel) {

        chart.getDescription().setText(deviceLabel);
        chart.setTouchEnabled(false);
        chart.setAutoScaleMinMaxEnabled(false);
        chart.getAxisLeft().setAxisMaximum(10f);
        chart.getAxisLeft().setAxisMinimum(-10f);
        chart.getAxisRight().setAxisMaximum(100f);
        chart.getAxisRight().setAxisMinimum(-100f);
        chart.setDrawMarkers(false);

        chart.getLegend().setTextSize(5f);
        chart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        chart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);

        chart.invalidate();

        int colorAccelerationX = ContextCompat.getColor(getContext(), R.color.accx);
        int colorAccelerationY = ContextCompat.getColor(getContext(), R.color.accy);
        int colorAccelerationZ = ContextCompat.getColor(getContext(), R.color.accz);

        int colorAngularspeedX = ContextCompat.getColor(getContext(), R.color.avx);
        int colorAngularspeedY = ContextCompat.getColor(getContext(), R.color.avy);
        int colorAngularspeedZ = ContextCompat.getColor(getContext(), R.color.avz);

        int colorRoll = ContextCompat.getColor(getContext(), R.color.roll);
        int colorPitch = ContextCompat.getColor(getContext(), R.color.pitch);

        int colorStep = ContextCompat.getColor(getContext(), R.color.stepMarker);

        // F0

        LineDataSet setRoll = createSet("r0", colorRoll);
        setRoll.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setRoll.setLineWidth(2f);

        LineDataSet setPitch = createSet("p0", colorPitch);
        setPitch.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setPitch.setLineWidth(2f);

        LineDataSet setAccX = createSet("aX0", colorAccelerationX);

        LineDataSet setAccY = createSet("aY0", colorAccelerationY);

        LineDataSet setAccZ = createSet("aZ0", colorAccelerationZ);

        LineDataSet setAvX = createSet("vX0", colorAngularspeedX);
        setAvX.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet setAvY = createSet("vY0", colorAngularspeedY);
        setAvY.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet setAvZ = createSet("vZ0", colorAngularspeedZ);
        setAvZ.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // F1

        LineDataSet setRoll2 = createSet("r1", colorRoll);
        setRoll2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setRoll2.setLineWidth(2f);

        LineDataSet setPitch2 = createSet("p1", colorPitch);
        setPitch2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setPitch2.setLineWidth(2f);

        LineDataSet setAccX2 = createSet("aX1", colorAccelerationX);

        LineDataSet setAccY2 = createSet("aY1", colorAccelerationY);

        LineDataSet setAccZ2 = createSet("aZ1", colorAccelerationZ);

        LineDataSet setAvX2 = createSet("vX1", colorAngularspeedX);
        setAvX2.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet setAvY2 = createSet("vY1", colorAngularspeedY);
        setAvY2.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet setAvZ2 = createSet("vZ1", colorAngularspeedZ);
        setAvZ2.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet setStep = createSet("Step", colorStep);
        setStep.setCircleColor(Color.RED);
        setStep.setCircleHoleColor(Color.BLUE);
        setStep.setLineWidth(0f);
        setStep.setCircleRadius(5f);
        setStep.setDrawCircleHole(true);
        setStep.setCircleHoleRadius(3f);
        setStep.setDrawCircles(true);
        setStep.setDrawValues(false);
        setStep.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // Seeds every set with one point at x 0, value 0.
        setRoll.addEntry(new Entry(0, 0f));
        setPitch.addEntry(new Entry(0, 0f));

        setAccX.addEntry(new Entry(0, 0f));
        setAccY.addEntry(new Entry(0, 0f));
        setAccZ.addEntry(new Entry(0, 0f));

        setAvX.addEntry(new Entry(0, 0f));
        setAvY.addEntry(new Entry(0, 0f));
        setAvZ.addEntry(new Entry(0, 0f));

        setRoll2.addEntry(new Entry(0, 0f));
        setPitch2.addEntry(new Entry(0, 0f));

        setAccX2.addEntry(new Entry(0, 0f));
        setAccY2.addEntry(new Entry(0, 0f));
        setAccZ2.addEntry(new Entry(0, 0f));

        setAvX2.addEntry(new Entry(0, 0f));
        setAvY2.addEntry(new Entry(0, 0f));
        setAvZ2.addEntry(new Entry(0, 0f));

        setStep.addEntry(new Entry(0, 0f));

        setRoll.setVisible(true);
        setPitch.setVisible(true);
        setAccX.setVisible(true);
        setAccY.setVisible(true);
        setAccZ.setVisible(true);
        setAvX.setVisible(true);
        setAvY.setVisible(true);
        setAvZ.setVisible(true);

        setRoll2.setVisible(true);
        setPitch2.setVisible(true);
        setAccX2.setVisible(true);
        setAccY2.setVisible(true);
        setAccZ2.setVisible(true);
        setAvX2.setVisible(true);
        setAvY2.setVisible(true);
        setAvZ2.setVisible(true);

        setStep.setVisible(true);

        // The order of addDataSet fixes the indices that refreshChart passes to addEntry. Indices
        // 0–7 are the F0-or-raw series, 8–15 the F1 series and 16 the step markers, so reordering
        // here would mix up the series.
        LineData chartData = new LineData();
        chartData.addDataSet(setRoll);
        chartData.addDataSet(setPitch);
        chartData.addDataSet(setAccX);
        chartData.addDataSet(setAccY);
        chartData.addDataSet(setAccZ);
        chartData.addDataSet(setAvX);
        chartData.addDataSet(setAvY);
        chartData.addDataSet(setAvZ);

        chartData.addDataSet(setRoll2);
        chartData.addDataSet(setPitch2);
        chartData.addDataSet(setAccX2);
        chartData.addDataSet(setAccY2);
        chartData.addDataSet(setAccZ2);
        chartData.addDataSet(setAvX2);
        chartData.addDataSet(setAvY2);
        chartData.addDataSet(setAvZ2);

        chartData.addDataSet(setStep);

        chart.setData(chartData);
    }


    /**
     * Each call creates fresh buffers, so samples still queued in the previous ones are dropped.
     * chartShowFilter[0] and [1] choose filtered (true) or raw (false) values for the left and
     * right chart.
     */
    private void chartStart() {
        FenlenorSamples chartEntriesBufferLeft = new FenlenorSamples(1000);
        FenlenorSamples chartEntriesBufferRight = new FenlenorSamples(1000);
        final boolean[] chartShowFilter = new boolean[]{true, true};

        FenlenorLab.getInstance().setSampleCallbackLeft(new FenlenorSampleCallback() {
            @Override
            public void run() {
                // The sensor timestamp is replaced by a running sample count: the third left
                // sample after start gets x 2 and the counter becomes 3. The x axis therefore
                // counts samples, not time.
                sample.setTimestamp(chartLeftX[0]++);
                chartEntriesBufferLeft.addSample(sample);

                // Uses the same threshold refreshChart uses to add a step marker, so each beep
                // matches a plotted marker.
                if (sample.getStepMarkerScore() > FenlenorSensor.STEP_MIN_SCORE) {
                    toneG.startTone(ToneGenerator.TONE_PROP_BEEP2, 50);
                }

                chartShowFilter[0] = true;

                // without a right sensor the left samples are also shown on the right chart
                if (!FenlenorLab.getInstance().isConnectedRight()) {
                    // The right counter is advanced here too, so the right chart's x stays
                    // continuous if a right sensor connects later.
                    sample.setTimestamp(chartRightX[0]++);
                    chartEntriesBufferRight.addSample(sample);
                    // While mirroring, the right chart shows the left sensor's raw values and the
                    // left chart shows its filtered ones. A connected right sensor's callback sets
                    // this back to true.
                    chartShowFilter[1] = false;
                }
            }
        });

        FenlenorLab.getInstance().setSampleCallbackRight(new FenlenorSampleCallback() {
            @Override
            public void run() {
                sample.setTimestamp(chartRightX[0]++);
                chartEntriesBufferRight.addSample(sample);
                chartShowFilter[1] = true;
            }
        });

        // view is assigned in onCreateView, which runs before onResume calls chartStart.
        chartLeft = view.findViewById(R.id.chartLeft);
        chartRight = view.findViewById(R.id.chartRight);

        initChart(chartLeft, "LEFT");
        initChart(chartRight, "RIGHT");

        // First run after 1000 ms, then 100 ms after each run ends; each run posts one refresh to
        // the main thread.
        chartSchedulerHandle = chartScheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // The charts are drawn on the main thread, so their data changes there too. A buffer
                // is held while it is drawn and cleared, so no sample comes in between.
                view.post(() -> {
                    if (!chartSchedulerHandle.isCancelled()) {
                        // The left chart is drawn only when that sensor is connected, the left
                        // toggle is on and more than 10 samples are queued. For example, 8 queued
                        // samples wait for a later tick.
                        if (FenlenorLab.getInstance().isConnectedLeft() && chartLeftRunning && chartEntriesBufferLeft.size() > 10) {
                            synchronized (chartEntriesBufferLeft) {
                                refreshChart(chartLeft, chartEntriesBufferLeft, chartShowFilter[0]);
                                chartEntriesBufferLeft.clear();
                            }

                            // Without a right sensor, the right chart redraws only here, alongside
                            // the left one, whatever chartRightRunning holds.
                            if (!FenlenorLab.getInstance().isConnectedRight()) {
                                synchronized (chartEntriesBufferRight) {
                                    refreshChart(chartRight, chartEntriesBufferRight, chartShowFilter[1]);
                                    chartEntriesBufferRight.clear();
                                }
                            }
                        }

                        // The right chart redraws on its own only when a right sensor is
                        // connected, under the same toggle and more-than-10 rule.
                        if (FenlenorLab.getInstance().isConnectedRight() && chartRightRunning && chartEntriesBufferRight.size() > 10) {
                            synchronized (chartEntriesBufferRight) {
                                refreshChart(chartRight, chartEntriesBufferRight, chartShowFilter[1]);
                                chartEntriesBufferRight.clear();
                            }
                        }
                    }
                });
            }
        }, 1000, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Must run on every pause so that no callback or tick touches views after the fragment stops
     * showing.
     */
    private void chartStop() {
        // cancel(true) stops the ticks; the isCancelled check stops refreshes already posted from
        // drawing.
        chartSchedulerHandle.cancel(true);
        // the samples go nowhere while the tab is paused: chartStart registers new callbacks
        FenlenorLab.getInstance().setSampleCallbackLeft(null);
        FenlenorLab.getInstance().setSampleCallbackRight(null);
        Log.d("CHART", "stop");
    }

    /**
     * Appends one point per queued sample at its x index to each of the 16 value sets, plus a step
     * point when the score passes STEP_MIN_SCORE. The step point is plotted at 100 minus the score
     * on the right axis. The method is synchronized on the fragment.
     */
    private synchronized void refreshChart(final LineChart chart, FenlenorSamples entries, final boolean showFilteredData) {
        LineData data = chart.getData();
        // A one-element array lets the lambda keep the last x seen, which is later used to scroll
        // the view.
        double[] timestamp = new double[]{0.0f};

        entries.getCollection().forEach(sample -> {
            timestamp[0] = sample.getTimestamp();
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getRollF0() : sample.getRoll())), 0);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getPitchF0() : sample.getPitch())), 1);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAccXF0() : sample.getAccX())), 2);
            // Acceleration Y and Z are divided by 3 to fit the ±10 left axis: a value of 6 plots
            // at 2. Acceleration X is not scaled.
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAccYF0() : sample.getAccY()) / 3.0f), 3);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAccZF0() : sample.getAccZ()) / 3.0f), 4);
            // Angular speed is divided by 5 to fit the ±100 right axis: 50 plots at 10.
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAvXF0() : sample.getAvX()) / 5.0f), 5);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAvYF0() : sample.getAvY()) / 5.0f), 6);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAvZF0() : sample.getAvZ()) / 5.0f), 7);
            // In raw mode the F1 series are pinned at -100, the lower end of the right axis, so
            // they lie along its bottom edge.
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getRollF1() : -100)), 8);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getPitchF1() : -100)), 9);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAccXF1() : -100)), 10);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAccYF1() / 3.0f : -100)), 11);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAccZF1() / 3.0f : -100)), 12);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAvXF1() / 5.0f : -100)), 13);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAvYF1() / 5.0f : -100)), 14);
            data.addEntry(new Entry((float) timestamp[0], (float) (showFilteredData ? sample.getAvZF1() / 5.0f : -100)), 15);
            if (sample.getStepMarkerScore() > FenlenorSensor.STEP_MIN_SCORE) {
                data.addEntry(new Entry((float) timestamp[0], 100 - sample.getStepMarkerScore()), 16);
                Log.d("SCORE", "****** " + sample.getStepMarkerScore());
            }
        });

        // drop the oldest entries so each data set stays below MAX_CHART_ENTRIES
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet iLineDataSet = data.getDataSetByIndex(i);
            // Removes the oldest points until fewer than 200 remain. With 180 points plus 30 new,
            // 11 are removed and 199 stay. The step set holds only markers, so its trim counts
            // markers rather than x range.
            while (iLineDataSet.getEntryCount() >= MAX_CHART_ENTRIES) {
                iLineDataSet.removeFirst();
            }
        }

        // let the data know a dataSet changed
        data.notifyDataChanged();

        // Shows 200 x units, which is 200 samples given the counter-based x.
        chart.setVisibleXRange(0.0f, MAX_CHART_ENTRIES);
        // Scrolls so the last sample drawn stays in view. When the buffer is empty this moves to x
        // 0, but the callers only draw buffers holding more than 10 samples.
        chart.moveViewToX(Math.toIntExact(Math.round(timestamp[0])));
        chart.notifyDataSetChanged(); // let the chart know it's data has changed
    }

    /**
     * Sends every button on the tab to the hosting TabsActivity, to which getActivity is cast, and
     * fills the beta field from the SDK.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tab_sensors, container, false);

        view.findViewById(R.id.bTabSensorsDeviceLeft).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsDeviceRight).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsConnect).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsDisconnect).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsSynchronize).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsLedLeft).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsLedRight).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsCalibrate).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsCalibrateDirection).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bTabSensorsSetBeta).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bSensorsStepCountersClear).setOnClickListener(((TabsActivity) getActivity()));

        ((EditText) view.findViewById(R.id.etBeta)).setText(String.valueOf(FenlenorLab.getInstance().getMadgwickBeta()));

        view.findViewById(R.id.bChartToggleLeft).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bChartToggleRight).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bChartToggle).setOnClickListener(((TabsActivity) getActivity()));

        view.findViewById(R.id.bFrequency26Hz).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bFrequency52Hz).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bFrequency104Hz).setOnClickListener(((TabsActivity) getActivity()));

        return view;
    }

    public void onStart() {
        super.onStart();
        ((TabsActivity) getActivity()).refresh();
    }

    /**
     * Stops the charts before the fragment pauses, matching chartStart in onResume.
     */
    public void onPause() {
        chartStop();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Runs after super.onResume, once the view exists, and creates new buffers and callbacks
        // each time the tab resumes.
        chartStart();
    }

    public void onDestroyView() {
        // Calls chartStop again, because the posted refreshes use view and the charts it holds.
        chartStop();
        super.onDestroyView();
    }

    public void onDestroy() {
        // After shutdown the executor takes no more tasks, so this instance cannot schedule
        // charting again.
        chartScheduler.shutdown();
        super.onDestroy();
    }
}
