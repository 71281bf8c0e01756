package com.example.XVideo.IceCream;

public class InstaCamRS {
}
