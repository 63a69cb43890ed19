package com.sec.factory.aporiented.athandler;

public class AtEwriteck {
}
