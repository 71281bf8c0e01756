package com.obsavel.videoeditor.activity;

public class AlertDialogUtilInput {
}
