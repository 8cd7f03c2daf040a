.class public Lcom/qihoo/paysdk/SdkVersion;
.super Ljava/lang/Object;

.field public static final SDK_TYPE:Ljava/lang/String; = "pay"
.field public static final SDK_VERSION_CODE:I = 0x64
.field public static final SDK_VERSION_NAME:Ljava/lang/String; = "1.0.0"
