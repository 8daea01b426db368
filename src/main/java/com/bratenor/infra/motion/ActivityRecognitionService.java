package com.bratenor.infra.motion;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Takes the activity updates that WeFiActivityRecognizer asked Play services for and hands the
 * detected activities to the engine. It must run in the engine's process.
 */
public class ActivityRecognitionService extends IntentService {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        SingleWeFiApp app = SingleWeFiApp.getInstance();
        WeFiCmds cmds = (app != null) ? app.cmds() : null;
        if (result == null || cmds == null) {
            LOG.d("ActivityRecognitionService: no engine for ", result);
            return;
        }
        cmds.setMotionActivity(result.getMostProbableActivity(), result.getProbableActivities());
    }
}
