.class public Lcom/qihoo/paysdk/login/Version;
.super Ljava/lang/Object;

.field public static final VERSION_CODE:I = 0x64
.field public static final VERSION_NAME:Ljava/lang/String; = "1.0.0"
