package com.dalverex.Jp.ui;

public class c {
    /** A saved account: b is the number or account, a its password ("" for phone-code accounts). */
    public static class a_2 {
        private String b;
        private String a;

        public String b() {
            return b;
        }

        public void b(String b) {
            this.b = b;
        }

        public String a() {
            return a;
        }

        public void a(String a) {
            this.a = a;
        }
    }
}
